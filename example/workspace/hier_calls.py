def double(x):
    """_raw_ *x*"""
    return x * 2

def report(message):
    print(message)


def compute(value):
    result = double(value)
    report(str(result))
    return result


class Basket:
    pass
