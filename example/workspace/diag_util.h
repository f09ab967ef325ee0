#pragma once

/// Adds one to a number.
int addOne(int n);
