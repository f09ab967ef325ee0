int area(int width, int height) { return width * height; }

double half(double value) { return value / 2; }

int main() {
  auto size = area(4, 3);
  auto part = half(size);
  return size + static_cast<int>(part);
}
