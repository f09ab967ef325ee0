function area(width: number, height: number): number {
  return width * height;
}

export const size = area(4, 3);
