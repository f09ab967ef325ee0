int fmt_typed(int x) {
  int   y=x*2;
  return y;
}
