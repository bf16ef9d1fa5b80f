typedef unsigned short speed_t;
