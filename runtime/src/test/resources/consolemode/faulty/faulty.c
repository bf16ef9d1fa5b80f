#include "faulty.h"

__XRW speed_t speed __XExport;
int limit __XDescription("limit") __XExport;
