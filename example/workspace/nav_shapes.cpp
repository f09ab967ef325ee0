#include "nav_shapes.h"

double Square::area() const { return side * side; }

double scaled(const Shape &shape, double factor) {
  return shape.area() * factor;
}

double unitArea(const Shape &shape) { return scaled(shape, 1.0); }
