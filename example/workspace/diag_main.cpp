#include "diag_util.h"

int twice(int value) {
  return value * 2
}

int main() {
  auto total = addOne(twice(3));
  return total;
}
