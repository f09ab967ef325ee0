from sync_helper import greet

print(greet("world"))
