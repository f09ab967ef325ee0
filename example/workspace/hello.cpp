#include <cstdio>

int square(int value) {
    return value * value;
}

int main() {
    std::printf("%d\n", square(7));
    return 0;
}
