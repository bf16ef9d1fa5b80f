/* Types of the drive parameters */
#ifndef DRIVE_H
#define DRIVE_H

#include "units.h"

typedef enum {
	STATE_OFF __XDescription("off"),
	STATE_ON __XDescription("on")
} drive_state_t;

typedef struct {
	__XRW __XDescription("proportional gain") __XDefaultValue(12) unsigned short kp;
	__XRW __XDescription("integral gain") __XDefaultValue(3) unsigned short ki;
} gains_t;

#endif
