/* Parameters and events of the drive firmware */
#include "drive.h"
#include "units.h"

enum __XEvList { __XEvCritical __XDescription("critical"), __XEvWarning __XDescription("warning") };

__XRW __XDescription("speed set point") __XUnit("rpm") __XDefaultValue(1500) rpm_t speed __XExport;
__XRO __XDescription("drive state") drive_state_t state __XExport;
__XDescription("speed loop") gains_t loop __XExport;
__XRO __XDescription("phase current") short current[3] __XExport;

static int counter;

__XEvent(EvOverTemp, __XEvCritical, "Over temperature", 0, speed);

void drive_step(void)
{
	counter++;
}
