#include "ren_util.h"

int ren_scale(int value) { return value * 3; }
