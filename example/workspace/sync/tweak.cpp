int pick(bool flag) {
  auto value = 42;
  return flag ? value : 2;
}
