#include "ren_util.h"

int main() {
  int once = ren_scale(2);
  return ren_scale(once);
}
