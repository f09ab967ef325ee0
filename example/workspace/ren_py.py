def ren_value(x):
    return x * 2


print(ren_value(1))
