int scale(int value, int factor) {
  return value * (factor + 1);
}
