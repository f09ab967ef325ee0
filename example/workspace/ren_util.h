#pragma once

int ren_scale(int value);
