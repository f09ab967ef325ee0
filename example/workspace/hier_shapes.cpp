class Shape {
public:
    virtual ~Shape() = default;
    virtual double area() const = 0;
};

class Polygon : public Shape {
public:
    virtual int sides() const = 0;
};

class Named {
public:
    const char *name() const { return "square"; }
};

class Square : public Polygon, public Named {
public:
    explicit Square(double side) : side_(side) {}
    double area() const override { return side_ * side_; }
    int sides() const override { return 4; }

private:
    double side_;
};
