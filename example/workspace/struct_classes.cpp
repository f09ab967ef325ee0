namespace geometry {

struct Point {
    int x;
    int y;
};

class Circle {
public:
    Circle(Point center, int radius) : center_(center), radius_(radius) {}

    int diameter() const {
        int twice = radius_ * 2;
        return twice;
    }

    Point center() const { return center_; }

private:
    Point center_;
    int radius_;
};

} // namespace geometry

int main() {
    geometry::Circle circle({1, 2}, 3);
    return circle.diameter();
}
