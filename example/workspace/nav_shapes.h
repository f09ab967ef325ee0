#pragma once

struct Point {
  int x;
  int y;
};

class Shape {
public:
  virtual ~Shape() = default;
  virtual double area() const = 0;
};

class Square : public Shape {
public:
  explicit Square(double side) : side(side) {}
  double area() const override;

private:
  double side;
};

double scaled(const Shape &shape, double factor);
