#include "nav_shapes.h"

int main() {
  Point origin{0, 0};
  Square square(2.0);
  const Shape &shape = square;
  double total = scaled(shape, 2.0) + scaled(square, 0.5);
  return origin.x + static_cast<int>(total);
}
