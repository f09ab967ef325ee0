/// Returns the larger of two numbers.
int larger(int first, int second) {
  return first > second ? first : second;
}

int main() {
  int result = larger(1, 2);
  return lar;
  std::max;
}
