/* Units of the drive parameters; no include guard, as the typedef may be repeated */
typedef unsigned short rpm_t;
