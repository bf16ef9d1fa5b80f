/*
 * STAND-IN: simulated XLTP device and its native libraries, for running and testing the IDE on Linux.
 *
 * This is NOT the vendor's code. The real device is reached through 18 Windows DLLs (CoreMgm, ProtocolParamDB,
 * ProtocolStatus, ProtocolFileServer, logdecoder, objdictencoder, paramencoder, digscopedecoder, ProtocolDigScope
 * and their *Wrapper libraries) that this machine does not have. This one JNI library implements every `native`
 * method of the nine wrapper classes of eu.veltanix.xltp.DeviceCommunication.provider and simulates ONE device.
 * The build (stubs/device/pom.xml) compiles it to target/lib/libxltpdevice.so and lays it out under the 18 names
 * DllManagement loads (symbolic links "CoreMgm.dll" ... to the one .so, so it is loaded once and shares its state).
 *
 * SETTINGS
 *   xltp.device.dir   Java system property (or, when unset, the environment variable XLTP_DEVICE_DIR): the folder
 *                     that IS the device. It is read again at every call, so a test may set it (or change it)
 *                     with System.setProperty at any time; a changed folder is a different device.
 *                     Unset, or not a folder: no device is attached (selection answers 16 zero bytes, every
 *                     call with a remote id throws WrapperException "no remote device").
 *
 * DEVICE FOLDER
 *   root/                 file store "root": events.log* (alarm history, already in the <Events> XML form that
 *                         LogdecoderWrapper.getXmlLog returns), *.odsys object dictionaries (XML), ...
 *   virt/                 file store "virt": appParam.xml.xz (the xz-compressed parameter table of the project the
 *                         device runs), core.def.bin (parameter defaults, already XML), sysres.tar.xz (firmware
 *                         resources), ESI files ...
 *   device.properties     optional, key=value lines ('#' comments); re-read when it changes:
 *       remoteId            32 hex digits (default: derived from the folder's real path)
 *       firmwareSignature   32 hex digits (default: derived from the contents of virt/sysres.tar.xz)
 *       defaultsSignature   32 hex digits (default: derived from virt/core.def.bin; no file = no defaults)
 *       friendlyName, deviceName, serialNumber, firmwareVersion (int), firmwareVersionString,
 *       firmwarePlatformOptions, firmwareRunningTarget, firmwareSubTarget, firmwareVerboseDescription,
 *       recoveryVersion (minor.patch.build), applicationName, applicationVersion (default: projectDescription
 *       and projectVersion of the table), protocols (comma list of numbers)
 *       activeEvents        comma list of active xltpEvent indices (default none)
 *       powerStates         comma list of power state bit masks (default 1)
 *       systemStatus        system error text ("" = no error)
 *       scopeMaxChannels, scopeMaxTriggers, scopeBaseSampleSize, scopeTimeBase (s), scopeBufferSize (bytes)
 *   The application UUID and the parameter table signature are the table's projectIdentity/projectUUID and
 *   projectIdentity/paramTableId. The parameter memory image holds one value per remoteIndex of the table,
 *   sized by its varType and started from its currentValue or setupValue; values written are the values read.
 *
 * BEHAVIOUR (as the Java callers need it)
 *   Results of ProtocolParamDB, ProtocolStatus, ProtocolFileServer and ProtocolDigScope requests come back on
 *   native threads (one per library, attached as daemons), after a short delay, through the callback classes,
 *   which this library creates itself at their first use. File operations end 250 ms after the request, so the
 *   requesting job is already waiting. Status notifications (power states, active events, system status) come
 *   300 ms after requestNotifications and then whenever device.properties changes. The selection "dialog" offers
 *   the device; shown again with no other call in between, its user cancels (null), as RetargetDevice needs.
 *   Errors are WrapperException (message, library, remote id), return codes or failed end callbacks.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <ctype.h>
#include <dirent.h>
#include <dlfcn.h>
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/types.h>
#include <time.h>
#include <unistd.h>

#if defined(__has_include)
#if __has_include(<lzma.h>)
#include <lzma.h>
#define HAVE_LZMA_H 1
#endif
#endif
#ifndef HAVE_LZMA_H
/* liblzma's public ABI (stable since 5.0), for machines without its header; the library itself is dlopen'ed. */
typedef int lzma_ret;
typedef int lzma_action;
typedef struct {
	const uint8_t *next_in;
	size_t avail_in;
	uint64_t total_in;
	uint8_t *next_out;
	size_t avail_out;
	uint64_t total_out;
	const void *allocator;
	void *internal;
	void *reserved_ptr1, *reserved_ptr2, *reserved_ptr3, *reserved_ptr4;
	uint64_t reserved_int1, reserved_int2;
	size_t reserved_int3, reserved_int4;
	int reserved_enum1, reserved_enum2;
} lzma_stream;
#define LZMA_OK 0
#define LZMA_STREAM_END 1
#define LZMA_RUN 0
#define LZMA_FINISH 3
#define LZMA_CONCATENATED 0x08
#endif

#define PKG "eu/veltanix/xltp/DeviceCommunication/provider/"
#define FN(cls, name) JNICALL Java_eu_veltanix_xltp_DeviceCommunication_provider_##cls##_##name
#define SFN(cls, name) JNICALL Java_eu_veltanix_xltp_DeviceCommunication_provider_DigitalScope_##cls##_##name

#define LIB_CORE "CoreMgm"
#define LIB_PDB "ProtocolParamDB"
#define LIB_STATUS "ProtocolStatus"
#define LIB_FS "ProtocolFileServer"
#define LIB_LOG "logdecoder"
#define LIB_OBJD "objdictencoder"
#define LIB_PENC "paramencoder"
#define LIB_SDEC "digscopedecoder"
#define LIB_SCOPE "ProtocolDigScope"

/* ------------------------------------------------------------------------------------------------------------ */
/* small helpers                                                                                                */
/* ------------------------------------------------------------------------------------------------------------ */

static double now_s(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec + ts.tv_nsec / 1e9;
}

typedef struct {
	char *p;
	size_t n, cap;
} sbuf;

static void sb_addn(sbuf *b, const char *s, size_t n) {
	if (b->n + n + 1 > b->cap) {
		size_t c = b->cap ? b->cap : 256;
		while (c < b->n + n + 1)
			c *= 2;
		b->p = realloc(b->p, c);
		b->cap = c;
	}
	memcpy(b->p + b->n, s, n);
	b->n += n;
	b->p[b->n] = 0;
}

static void sb_add(sbuf *b, const char *s) { sb_addn(b, s, strlen(s)); }

static void sb_printf(sbuf *b, const char *fmt, ...) {
	char tmp[512];
	va_list ap;
	va_start(ap, fmt);
	int k = vsnprintf(tmp, sizeof tmp, fmt, ap);
	va_end(ap);
	if (k < 0)
		return;
	if ((size_t)k < sizeof tmp) {
		sb_addn(b, tmp, k);
		return;
	}
	char *big = malloc(k + 1);
	va_start(ap, fmt);
	vsnprintf(big, k + 1, fmt, ap);
	va_end(ap);
	sb_addn(b, big, k);
	free(big);
}

static void sb_hex(sbuf *b, const uint8_t *d, size_t n) {
	static const char *hx = "0123456789ABCDEF";
	for (size_t i = 0; i < n; i++) {
		char c[2] = {hx[d[i] >> 4], hx[d[i] & 15]};
		sb_addn(b, c, 2);
	}
}

static void hex_upper(const uint8_t *d, size_t n, char *out) {
	static const char *hx = "0123456789ABCDEF";
	for (size_t i = 0; i < n; i++) {
		out[2 * i] = hx[d[i] >> 4];
		out[2 * i + 1] = hx[d[i] & 15];
	}
	out[2 * n] = 0;
}

static int hexval(int c) {
	if (c >= '0' && c <= '9')
		return c - '0';
	if (c >= 'a' && c <= 'f')
		return c - 'a' + 10;
	if (c >= 'A' && c <= 'F')
		return c - 'A' + 10;
	return -1;
}

/* 32 hex digits (dashes, braces and blanks are skipped) into 16 bytes; 1 when well formed */
static int parse_hex16(const char *s, uint8_t out[16]) {
	int n = 0;
	for (; s && *s; s++) {
		if (*s == '-' || *s == '{' || *s == '}' || isspace((unsigned char)*s))
			continue;
		int v = hexval(*s);
		if (v < 0 || n >= 32)
			return 0;
		if (n % 2 == 0)
			out[n / 2] = v << 4;
		else
			out[n / 2] |= v;
		n++;
	}
	return n == 32;
}

/* any number of hex digit pairs into out (at most max); returns the count or -1 */
static int parse_hex(const char *s, uint8_t *out, int max) {
	int n = 0, half = -1;
	for (; *s; s++) {
		if (isspace((unsigned char)*s))
			continue;
		int v = hexval(*s);
		if (v < 0)
			return -1;
		if (half < 0)
			half = v;
		else {
			if (n >= max)
				return -1;
			out[n++] = (half << 4) | v;
			half = -1;
		}
	}
	return half < 0 ? n : -1;
}

/* a 128-bit digest (two FNV-1a lanes), never all zero: device-side identifiers derived from contents */
static void digest16(const void *data, size_t n, uint8_t out[16]) {
	const uint8_t *d = data;
	uint64_t h1 = 0xcbf29ce484222325ULL, h2 = 0x6c62272e07bb0142ULL;
	for (size_t i = 0; i < n; i++) {
		h1 = (h1 ^ d[i]) * 0x100000001b3ULL;
		h2 = (h2 ^ (uint8_t)(d[i] + 0x9d)) * 0x100000001b3ULL;
		h2 ^= h2 >> 29;
	}
	int zero = 1;
	for (int i = 0; i < 8; i++) {
		out[i] = (uint8_t)(h1 >> (56 - 8 * i));
		out[8 + i] = (uint8_t)(h2 >> (56 - 8 * i));
	}
	for (int i = 0; i < 16; i++)
		zero &= out[i] == 0;
	if (zero)
		out[15] = 1;
}

static uint8_t *read_file(const char *path, size_t *len) {
	FILE *f = fopen(path, "rb");
	if (!f)
		return NULL;
	sbuf b = {0};
	char tmp[65536];
	size_t k;
	while ((k = fread(tmp, 1, sizeof tmp, f)) > 0)
		sb_addn(&b, tmp, k);
	int err = ferror(f);
	fclose(f);
	if (err) {
		free(b.p);
		return NULL;
	}
	if (!b.p)
		sb_addn(&b, "", 0);
	*len = b.n;
	return (uint8_t *)b.p;
}

static int is_dir(const char *p) {
	struct stat st;
	return p[0] && stat(p, &st) == 0 && S_ISDIR(st.st_mode);
}

static int mkdirs(const char *path) {
	char tmp[PATH_MAX];
	snprintf(tmp, sizeof tmp, "%s", path);
	for (char *p = tmp + 1; *p; p++) {
		if (*p == '/') {
			*p = 0;
			if (mkdir(tmp, 0777) != 0 && errno != EEXIST)
				return -1;
			*p = '/';
		}
	}
	if (mkdir(tmp, 0777) != 0 && errno != EEXIST)
		return -1;
	return 0;
}

/* skips an XML declaration, comments and blanks; the first element's start or NULL */
static const char *xml_first_element(const char *s, const char *end) {
	if (end - s >= 3 && (uint8_t)s[0] == 0xEF && (uint8_t)s[1] == 0xBB && (uint8_t)s[2] == 0xBF)
		s += 3;
	while (s < end) {
		while (s < end && isspace((unsigned char)*s))
			s++;
		if (s >= end || *s != '<')
			return NULL;
		if (s + 1 < end && (s[1] == '?' || s[1] == '!')) {
			const char *close = (s[1] == '!' && end - s > 3 && s[2] == '-' && s[3] == '-') ? memmem(s, end - s, "-->", 3) : memchr(s, '>', end - s);
			if (!close)
				return NULL;
			s = close + (close[0] == '-' ? 3 : 1);
			continue;
		}
		return s;
	}
	return NULL;
}

static int looks_like_xml(const uint8_t *d, size_t n) { return d && n > 0 && xml_first_element((const char *)d, (const char *)d + n) != NULL; }

/* ------------------------------------------------------------------------------------------------------------ */
/* JNI state                                                                                                    */
/* ------------------------------------------------------------------------------------------------------------ */

static JavaVM *g_vm;
static jclass g_cls_system, g_cls_wexc, g_cls_exception, g_cls_timing, g_cls_timing_ch;
static jmethodID g_mid_getprop, g_mid_wexc_init;

enum { CB_PARAMDB, CB_STATUS, CB_FILESERVER, CB_DIGSCOPE, CB_COUNT };
static const char *cb_names[CB_COUNT] = {PKG "ProtocolParamDBCallbacks", PKG "ProtocolStatusCallbacks", PKG "ProtocolFileServerCallbacks",
	PKG "DigitalScope/ProtocolDigitalScopeCallbacks"};
static jclass cb_cls[CB_COUNT];
static jobject cb_obj[CB_COUNT];
static pthread_mutex_t g_cb_lock = PTHREAD_MUTEX_INITIALIZER;

static jclass global_class(JNIEnv *env, const char *name) {
	jclass l = (*env)->FindClass(env, name);
	if (!l) {
		(*env)->ExceptionClear(env);
		fprintf(stderr, "xltp-device: class %s not found\n", name);
		return NULL;
	}
	jclass g = (*env)->NewGlobalRef(env, l);
	(*env)->DeleteLocalRef(env, l);
	return g;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	(void)reserved;
	JNIEnv *env;
	g_vm = vm;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_8) != JNI_OK)
		return JNI_ERR;
	/* classes are resolved here, through the loader of the bundle that loads the library: an attached native
	   thread could not find them later */
	g_cls_system = global_class(env, "java/lang/System");
	g_cls_exception = global_class(env, "java/lang/Exception");
	g_mid_getprop = (*env)->GetStaticMethodID(env, g_cls_system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	g_cls_wexc = global_class(env, PKG "WrapperException");
	if (g_cls_wexc)
		g_mid_wexc_init = (*env)->GetMethodID(env, g_cls_wexc, "<init>", "(Ljava/lang/String;Ljava/lang/String;[B)V");
	for (int i = 0; i < CB_COUNT; i++)
		cb_cls[i] = global_class(env, cb_names[i]);
	g_cls_timing = global_class(env, PKG "DigitalScope/DigitalScopeTimingEstimation");
	g_cls_timing_ch = global_class(env, PKG "DigitalScope/DigitalScopeTimingSingleChannel");
	(*env)->ExceptionClear(env);
	return JNI_VERSION_1_8;
}

static jbyteArray jbytes(JNIEnv *env, const void *d, size_t n) {
	jbyteArray a = (*env)->NewByteArray(env, (jsize)n);
	if (a && n)
		(*env)->SetByteArrayRegion(env, a, 0, (jsize)n, (const jbyte *)d);
	return a;
}

static jintArray jints(JNIEnv *env, const int *d, int n) {
	jintArray a = (*env)->NewIntArray(env, n);
	if (a && n)
		(*env)->SetIntArrayRegion(env, a, 0, n, (const jint *)d);
	return a;
}

/* a Java string as a malloc'ed UTF-8 C string (NULL for null) */
static char *cstr(JNIEnv *env, jstring s) {
	if (!s)
		return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	if (!c)
		return NULL;
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static void throw_wrapper(JNIEnv *env, const char *lib, jbyteArray id, const char *fmt, ...) {
	char msg[1024];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(msg, sizeof msg, fmt, ap);
	va_end(ap);
	if ((*env)->ExceptionCheck(env))
		return;
	/* callers print the remote id of the exception: it is never null */
	if (!id || (*env)->GetArrayLength(env, id) != 16)
		id = (*env)->NewByteArray(env, 16);
	jstring jm = (*env)->NewStringUTF(env, msg);
	jstring jl = (*env)->NewStringUTF(env, lib);
	jobject e = (g_cls_wexc && g_mid_wexc_init) ? (*env)->NewObject(env, g_cls_wexc, g_mid_wexc_init, jm, jl, id) : NULL;
	if (e)
		(*env)->Throw(env, (jthrowable)e);
}

/* ------------------------------------------------------------------------------------------------------------ */
/* native threads: one per library, each with a queue of delayed jobs                                           */
/* ------------------------------------------------------------------------------------------------------------ */

typedef struct job job;
typedef void (*job_fn)(JNIEnv *env, job *j);
struct job {
	double due;
	unsigned long seq;
	job_fn fn;
	job *next;
	unsigned gen;  /* device generation: jobs of a device that has gone are dropped */
	long session;  /* registration / connection / acquisition the job belongs to */
	uint8_t id[16];
	int i1, i2, i3;
	float f1, f2;
	char *s1, *s2, *s3;
	uint8_t *data;
	size_t len;
	int *ints;
	int nints;
};

enum { W_STATUS, W_PARAMDB, W_FILESERVER, W_DIGSCOPE, W_COUNT };
typedef struct {
	const char *name;
	pthread_mutex_t m;
	pthread_cond_t c;
	job *head;
	int started;
} worker;
static worker W[W_COUNT] = {
	{"xltp-device-status", PTHREAD_MUTEX_INITIALIZER, PTHREAD_COND_INITIALIZER, NULL, 0},
	{"xltp-device-paramdb", PTHREAD_MUTEX_INITIALIZER, PTHREAD_COND_INITIALIZER, NULL, 0},
	{"xltp-device-fileserver", PTHREAD_MUTEX_INITIALIZER, PTHREAD_COND_INITIALIZER, NULL, 0},
	{"xltp-device-digscope", PTHREAD_MUTEX_INITIALIZER, PTHREAD_COND_INITIALIZER, NULL, 0},
};
static unsigned long g_seq;

static void job_free(job *j) {
	free(j->s1);
	free(j->s2);
	free(j->s3);
	free(j->data);
	free(j->ints);
	free(j);
}

static void *worker_main(void *arg) {
	worker *w = arg;
	JNIEnv *env;
	JavaVMAttachArgs aa = {JNI_VERSION_1_8, (char *)w->name, NULL};
	if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, &aa) != JNI_OK) {
		fprintf(stderr, "xltp-device: cannot attach %s\n", w->name);
		return NULL;
	}
	pthread_mutex_lock(&w->m);
	for (;;) {
		while (!w->head)
			pthread_cond_wait(&w->c, &w->m);
		double wait = w->head->due - now_s();
		if (wait > 0) {
			struct timespec ts;
			clock_gettime(CLOCK_MONOTONIC, &ts);
			long ns = ts.tv_nsec + (long)(wait * 1e9);
			ts.tv_sec += ns / 1000000000L;
			ts.tv_nsec = ns % 1000000000L;
			pthread_cond_timedwait(&w->c, &w->m, &ts);
			continue;
		}
		job *j = w->head;
		w->head = j->next;
		pthread_mutex_unlock(&w->m);
		if ((*env)->PushLocalFrame(env, 64) == 0) {
			j->fn(env, j);
			(*env)->ExceptionClear(env);
			(*env)->PopLocalFrame(env, NULL);
		}
		job_free(j);
		pthread_mutex_lock(&w->m);
	}
	return NULL;
}

static job *job_new(job_fn fn, const uint8_t id[16]) {
	job *j = calloc(1, sizeof *j);
	j->fn = fn;
	if (id)
		memcpy(j->id, id, 16);
	return j;
}

static void post(int wi, int delay_ms, job *j) {
	worker *w = &W[wi];
	pthread_mutex_lock(&w->m);
	if (!w->started) {
		pthread_condattr_t ca;
		pthread_condattr_init(&ca);
		pthread_condattr_setclock(&ca, CLOCK_MONOTONIC);
		pthread_cond_destroy(&w->c);
		pthread_cond_init(&w->c, &ca);
		pthread_t th;
		pthread_attr_t at;
		pthread_attr_init(&at);
		pthread_attr_setdetachstate(&at, PTHREAD_CREATE_DETACHED);
		pthread_create(&th, &at, worker_main, w);
		w->started = 1;
	}
	j->due = now_s() + delay_ms / 1000.0;
	j->seq = ++g_seq;
	job **pp = &w->head;
	while (*pp && (*pp)->due <= j->due)
		pp = &(*pp)->next;
	j->next = *pp;
	*pp = j;
	pthread_cond_broadcast(&w->c);
	pthread_mutex_unlock(&w->m);
}

/* the callbacks instance of one library, made at its first use (its constructor fetches OSGi services) */
static jobject callbacks(JNIEnv *env, int which) {
	pthread_mutex_lock(&g_cb_lock);
	jobject o = cb_obj[which];
	if (!o && cb_cls[which]) {
		jmethodID init = (*env)->GetMethodID(env, cb_cls[which], "<init>", "()V");
		jobject l = init ? (*env)->NewObject(env, cb_cls[which], init) : NULL;
		if ((*env)->ExceptionCheck(env)) {
			fprintf(stderr, "xltp-device: cannot create %s:\n", cb_names[which]);
			(*env)->ExceptionDescribe(env);
			l = NULL;
		}
		if (l) {
			o = cb_obj[which] = (*env)->NewGlobalRef(env, l);
			(*env)->DeleteLocalRef(env, l);
		}
	}
	pthread_mutex_unlock(&g_cb_lock);
	return o;
}

/* an exception thrown by a callback goes to the instance's handleNativeGenericException, an Error to stderr */
static void callback_exception(JNIEnv *env, jobject cb) {
	jthrowable t = (*env)->ExceptionOccurred(env);
	if (!t)
		return;
	(*env)->ExceptionClear(env);
	if (cb && (*env)->IsInstanceOf(env, t, g_cls_exception)) {
		jclass c = (*env)->GetObjectClass(env, cb);
		jmethodID h = (*env)->GetMethodID(env, c, "handleNativeGenericException", "(Ljava/lang/Exception;)V");
		if (h)
			(*env)->CallVoidMethod(env, cb, h, t);
		if ((*env)->ExceptionCheck(env))
			(*env)->ExceptionDescribe(env);
	} else {
		(*env)->Throw(env, t);
		(*env)->ExceptionDescribe(env);
	}
}

static void cb_invoke(JNIEnv *env, int which, const char *name, const char *sig, const jvalue *args) {
	jobject cb = callbacks(env, which);
	if (!cb)
		return;
	jmethodID m = (*env)->GetMethodID(env, cb_cls[which], name, sig);
	if (!m) {
		(*env)->ExceptionClear(env);
		fprintf(stderr, "xltp-device: %s.%s%s missing\n", cb_names[which], name, sig);
		return;
	}
	(*env)->CallVoidMethodA(env, cb, m, args);
	callback_exception(env, cb);
}

/* an asynchronous failure inside a library, reported as the real libraries do: handleNativeException */
static void cb_native_exception(JNIEnv *env, int which, const char *lib, const uint8_t id[16], const char *msg) {
	jvalue a[3];
	a[0].l = (*env)->NewStringUTF(env, msg);
	a[1].l = (*env)->NewStringUTF(env, lib);
	a[2].l = jbytes(env, id, 16);
	cb_invoke(env, which, "handleNativeException", "(Ljava/lang/String;Ljava/lang/String;[B)V", a);
}

/* ------------------------------------------------------------------------------------------------------------ */
/* the device                                                                                                   */
/* ------------------------------------------------------------------------------------------------------------ */

enum { K_SIGNED, K_UNSIGNED, K_FLOAT, K_DOUBLE, K_CHARS, K_OTHER };

typedef struct {
	int index;
	int kind;
	int in_table;
	uint8_t *val; /* the memory image */
	int len;
	uint8_t *flash; /* the stored copy (storeParameters), loaded again by a reset */
	int flen;
} param;

/* writes of small values, kept for the oscilloscope, which samples the memory image in time */
typedef struct {
	double t;
	int index;
	int len;
	uint8_t oldv[8], newv[8];
} wlog;
#define WLOG_N 4096

#define MAXPROPS 64
typedef struct {
	char key[64];
	char val[512];
} prop;

typedef struct {
	int exists;
	time_t s;
	long ns;
	off_t size;
} fstamp;

typedef struct fattr {
	char store[16];
	char name[256];
	int attr;
	struct fattr *next;
} fattr;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static struct {
	char dir[PATH_MAX]; /* the setting */
	int present;
	unsigned gen;
	uint8_t id[16];
	prop props[MAXPROPS];
	int nprops;
	fstamp props_st, table_st, defaults_st, sysres_st;
	int has_uuid, has_sig, has_defaults;
	uint8_t uuid[16], sig[16], defaults_sig[16], fw_sig[16];
	char app_name[256], app_version[128];
	char friendly[256];
	int friendly_set;
	int select_offered;
	param *params;
	int nparams, capparams;
	wlog log[WLOG_N];
	long nlog;
	fattr *attrs;
	/* ProtocolStatus */
	int st_registered, st_notify;
	long st_session;
	int *sent_power, nsent_power, *sent_events, nsent_events;
	char *sent_status;
	/* ProtocolParamDB */
	int pdb_connected;
} D;

static const char *prop_get(const char *k, const char *def) {
	for (int i = 0; i < D.nprops; i++)
		if (!strcmp(D.props[i].key, k))
			return D.props[i].val;
	return def;
}

static long prop_long(const char *k, long def) {
	const char *v = prop_get(k, NULL);
	if (!v || !*v)
		return def;
	char *e;
	long r = strtol(v, &e, 0);
	return *e ? def : r;
}

static double prop_double(const char *k, double def) {
	const char *v = prop_get(k, NULL);
	if (!v || !*v)
		return def;
	char *e;
	double r = strtod(v, &e);
	return *e ? def : r;
}

/* a comma list of numbers; the count, the list in *out (malloc'ed) */
static int prop_list(const char *k, const char *def, int **out) {
	const char *v = prop_get(k, def);
	int n = 0, cap = 8;
	int *r = malloc(cap * sizeof *r);
	while (v && *v) {
		while (*v == ',' || isspace((unsigned char)*v))
			v++;
		if (!*v)
			break;
		char *e;
		long x = strtol(v, &e, 0);
		if (e == v)
			break;
		if (n == cap)
			r = realloc(r, (cap *= 2) * sizeof *r);
		r[n++] = (int)x;
		v = e;
	}
	*out = r;
	return n;
}

static void stamp(const char *path, fstamp *st) {
	struct stat s;
	memset(st, 0, sizeof *st);
	if (stat(path, &s) == 0 && S_ISREG(s.st_mode)) {
		st->exists = 1;
		st->s = s.st_mtim.tv_sec;
		st->ns = s.st_mtim.tv_nsec;
		st->size = s.st_size;
	}
}

static int stamp_changed(const char *path, const fstamp *old) {
	fstamp now;
	stamp(path, &now);
	return memcmp(&now, old, sizeof now) != 0;
}

static void dev_path(char *out, size_t n, const char *rel) { snprintf(out, n, "%s/%s", D.dir, rel); }

static void load_props_locked(void) {
	char path[PATH_MAX];
	dev_path(path, sizeof path, "device.properties");
	stamp(path, &D.props_st);
	D.nprops = 0;
	FILE *f = fopen(path, "r");
	if (f) {
		char line[1024];
		while (fgets(line, sizeof line, f) && D.nprops < MAXPROPS) {
			char *s = line;
			while (isspace((unsigned char)*s))
				s++;
			if (*s == '#' || *s == '!' || !*s)
				continue;
			char *eq = strpbrk(s, "=:");
			if (!eq)
				continue;
			*eq = 0;
			char *v = eq + 1, *e = eq;
			while (e > s && isspace((unsigned char)e[-1]))
				*--e = 0;
			while (isspace((unsigned char)*v))
				v++;
			e = v + strlen(v);
			while (e > v && isspace((unsigned char)e[-1]))
				*--e = 0;
			snprintf(D.props[D.nprops].key, sizeof D.props[0].key, "%s", s);
			snprintf(D.props[D.nprops].val, sizeof D.props[0].val, "%s", v);
			D.nprops++;
		}
		fclose(f);
	}
	/* the remote id: configured, or derived from where the device is */
	if (!parse_hex16(prop_get("remoteId", NULL), D.id)) {
		char real[PATH_MAX], seed[PATH_MAX + 16];
		if (!realpath(D.dir, real))
			snprintf(real, sizeof real, "%s", D.dir);
		snprintf(seed, sizeof seed, "xltp-device:%s", real);
		digest16(seed, strlen(seed), D.id);
	}
	if (!D.friendly_set)
		snprintf(D.friendly, sizeof D.friendly, "%s", prop_get("friendlyName", "XLTP simulated device"));
}

/* firmware signature: configured, or derived from the firmware resources the device serves */
static void load_sysres_locked(void) {
	char path[PATH_MAX];
	dev_path(path, sizeof path, "virt/sysres.tar.xz");
	stamp(path, &D.sysres_st);
	if (parse_hex16(prop_get("firmwareSignature", NULL), D.fw_sig)) {
		int zero = 1;
		for (int i = 0; i < 16; i++)
			zero &= D.fw_sig[i] == 0;
		if (!zero)
			return;
	}
	size_t n;
	uint8_t *d = read_file(path, &n);
	if (d)
		digest16(d, n, D.fw_sig);
	else {
		const char *v = prop_get("firmwareVersionString", "1.0.0");
		digest16(v, strlen(v), D.fw_sig);
	}
	free(d);
}

static void load_defaults_locked(void) {
	char path[PATH_MAX];
	dev_path(path, sizeof path, "virt/core.def.bin");
	stamp(path, &D.defaults_st);
	D.has_defaults = 0;
	if (parse_hex16(prop_get("defaultsSignature", NULL), D.defaults_sig)) {
		D.has_defaults = 1;
		return;
	}
	size_t n;
	uint8_t *d = read_file(path, &n);
	if (d) {
		digest16(d, n, D.defaults_sig);
		D.has_defaults = 1;
	}
	free(d);
}

/* xz through the system's liblzma (always there on Debian: dpkg needs it), opened at run time */
static uint8_t *xz_decode(const uint8_t *in, size_t inlen, size_t *outlen) {
	static void *h;
	static lzma_ret (*p_decoder)(lzma_stream *, uint64_t, uint32_t);
	static lzma_ret (*p_code)(lzma_stream *, lzma_action);
	static void (*p_end)(lzma_stream *);
	if (!h) {
		h = dlopen("liblzma.so.5", RTLD_NOW | RTLD_LOCAL);
		if (!h) {
			fprintf(stderr, "xltp-device: %s\n", dlerror());
			return NULL;
		}
		*(void **)&p_decoder = dlsym(h, "lzma_stream_decoder");
		*(void **)&p_code = dlsym(h, "lzma_code");
		*(void **)&p_end = dlsym(h, "lzma_end");
	}
	if (!p_decoder || !p_code || !p_end)
		return NULL;
	lzma_stream s;
	memset(&s, 0, sizeof s);
	if (p_decoder(&s, UINT64_MAX, LZMA_CONCATENATED) != LZMA_OK)
		return NULL;
	size_t cap = inlen * 8 + 4096, n = 0;
	uint8_t *out = malloc(cap + 1);
	s.next_in = in;
	s.avail_in = inlen;
	lzma_ret r;
	do {
		if (n == cap)
			out = realloc(out, (cap *= 2) + 1);
		s.next_out = out + n;
		s.avail_out = cap - n;
		r = p_code(&s, LZMA_FINISH);
		n = cap - s.avail_out;
	} while (r == LZMA_OK);
	p_end(&s);
	if (r != LZMA_STREAM_END) {
		free(out);
		return NULL;
	}
	out[n] = 0;
	*outlen = n;
	return out;
}

static int type_info(const char *t, int *kind) {
	static const struct {
		const char *name;
		int size, kind;
	} T[] = {{"char", 1, K_SIGNED}, {"int8_t", 1, K_SIGNED}, {"int16_t", 2, K_SIGNED}, {"short", 2, K_SIGNED}, {"short int", 2, K_SIGNED},
		{"int32_t", 4, K_SIGNED}, {"int", 4, K_SIGNED}, {"long int", 4, K_SIGNED}, {"int64_t", 8, K_SIGNED}, {"long long int", 8, K_SIGNED},
		{"unsigned char", 1, K_UNSIGNED}, {"uint8_t", 1, K_UNSIGNED}, {"uint16_t", 2, K_UNSIGNED}, {"unsigned short", 2, K_UNSIGNED},
		{"unsigned short int", 2, K_UNSIGNED}, {"uint32_t", 4, K_UNSIGNED}, {"unsigned int", 4, K_UNSIGNED},
		{"unsigned long int", 4, K_UNSIGNED}, {"uint64_t", 8, K_UNSIGNED}, {"unsigned long long int", 8, K_UNSIGNED}, {"float", 4, K_FLOAT},
		{"double", 8, K_DOUBLE}};
	for (size_t i = 0; i < sizeof T / sizeof T[0]; i++)
		if (!strcmp(t, T[i].name)) {
			*kind = T[i].kind;
			return T[i].size;
		}
	*kind = K_OTHER;
	return 4; /* enumerations: the IDE writes them as int32_t */
}

static param *find_param(int index) {
	int lo = 0, hi = D.nparams - 1;
	while (lo <= hi) {
		int mid = (lo + hi) / 2;
		if (D.params[mid].index == index)
			return &D.params[mid];
		if (D.params[mid].index < index)
			lo = mid + 1;
		else
			hi = mid - 1;
	}
	return NULL;
}

static param *add_param(int index) {
	param *p = find_param(index);
	if (p)
		return p;
	if (D.nparams == D.capparams) {
		D.capparams = D.capparams ? D.capparams * 2 : 64;
		D.params = realloc(D.params, D.capparams * sizeof *D.params);
	}
	int i = D.nparams;
	while (i > 0 && D.params[i - 1].index > index) {
		D.params[i] = D.params[i - 1];
		i--;
	}
	memset(&D.params[i], 0, sizeof D.params[i]);
	D.params[i].index = index;
	D.params[i].kind = K_OTHER;
	D.nparams++;
	return &D.params[i];
}

static void free_params(void) {
	for (int i = 0; i < D.nparams; i++) {
		free(D.params[i].val);
		free(D.params[i].flash);
	}
	free(D.params);
	D.params = NULL;
	D.nparams = D.capparams = 0;
	D.nlog = 0;
}

static void set_bytes(uint8_t **dst, int *dlen, const uint8_t *src, int n) {
	free(*dst);
	*dst = malloc(n ? n : 1);
	if (n)
		memcpy(*dst, src, n);
	*dlen = n;
}

/* the start value of a variable, from its C initializer as the table keeps it */
static void initial_value(uint8_t *v, int size, int kind, const char *setup) {
	memset(v, 0, size);
	if (!setup || !*setup)
		return;
	if (setup[0] == '"') {
		for (int i = 0; i < size && setup[i + 1] && setup[i + 1] != '"'; i++)
			v[i] = setup[i + 1];
		return;
	}
	char tmp[128];
	int n = 0;
	for (const char *s = setup; *s && n < (int)sizeof tmp - 1; s++)
		if (!strchr("UuLl", *s) && !(kind == K_FLOAT || kind == K_DOUBLE ? (*s == 'f' || *s == 'F') : 0))
			tmp[n++] = *s;
	tmp[n] = 0;
	char *e;
	if (kind == K_FLOAT || kind == K_DOUBLE) {
		double d = strtod(tmp, &e);
		if (e == tmp)
			return;
		if (kind == K_FLOAT) {
			float f = (float)d;
			memcpy(v, &f, 4 <= size ? 4 : size);
		} else
			memcpy(v, &d, 8 <= size ? 8 : size);
		return;
	}
	uint64_t x;
	if (tmp[0] == '\'' && tmp[1])
		x = (uint8_t)tmp[1];
	else if (tmp[0] == '-')
		x = (uint64_t)strtoll(tmp, &e, 0);
	else
		x = strtoull(tmp, &e, 0);
	for (int i = 0; i < size && i < 8; i++)
		v[i] = (uint8_t)(x >> (8 * i)); /* little endian, as the drive */
}

/* entities of an element's text */
static char *xml_text(const char *s, const char *end) {
	sbuf b = {0};
	while (s < end) {
		if (*s == '&') {
			const char *semi = memchr(s, ';', end - s);
			if (semi) {
				size_t k = semi - s - 1;
				const char *e = s + 1;
				char c = 0;
				if (k == 2 && !strncmp(e, "lt", 2))
					c = '<';
				else if (k == 2 && !strncmp(e, "gt", 2))
					c = '>';
				else if (k == 3 && !strncmp(e, "amp", 3))
					c = '&';
				else if (k == 4 && !strncmp(e, "quot", 4))
					c = '"';
				else if (k == 4 && !strncmp(e, "apos", 4))
					c = '\'';
				else if (k > 1 && e[0] == '#')
					c = (char)strtol(e + 1 + (e[1] == 'x'), NULL, e[1] == 'x' ? 16 : 10);
				if (c) {
					sb_addn(&b, &c, 1);
					s = semi + 1;
					continue;
				}
			}
		}
		sb_addn(&b, s, 1);
		s++;
	}
	if (!b.p)
		sb_addn(&b, "", 0);
	char *t = b.p, *e = t + strlen(t);
	while (e > t && isspace((unsigned char)e[-1]))
		*--e = 0;
	while (isspace((unsigned char)*t))
		t++;
	memmove(b.p, t, strlen(t) + 1);
	return b.p;
}

typedef struct {
	int depth;
	char type[96];
	int array_size;
	int remote_index, has_index;
	char *setup, *current;
} vframe;

static void register_variable(vframe *f) {
	if (!f->has_index)
		return;
	int kind;
	int size = type_info(f->type, &kind);
	if (f->array_size > 1 && kind != K_OTHER) {
		size *= f->array_size;
		if (!strcmp(f->type, "char"))
			kind = K_CHARS;
	}
	param *p = add_param(f->remote_index);
	p->kind = kind;
	p->in_table = 1;
	uint8_t *v = calloc(1, size);
	uint8_t cur[256];
	int n = f->current ? parse_hex(f->current, cur, sizeof cur) : -1;
	if (n == size)
		memcpy(v, cur, size);
	else
		initial_value(v, size, kind, f->setup);
	set_bytes(&p->val, &p->len, v, size);
	set_bytes(&p->flash, &p->flen, v, size);
	free(v);
}

/* reads identity and variables of the parameter table (xltpRoot XML, element names with or without a prefix) */
static void parse_table_locked(const char *x, size_t n) {
	const char *p = x, *end = x + n;
	vframe st[64];
	int sp = 0, depth = 0, ident_depth = -1;
	while (p < end) {
		const char *lt = memchr(p, '<', end - p);
		if (!lt)
			break;
		if (lt + 1 < end && lt[1] == '?') {
			const char *q = memmem(lt, end - lt, "?>", 2);
			p = q ? q + 2 : end;
			continue;
		}
		if (lt + 3 < end && !strncmp(lt, "<!--", 4)) {
			const char *q = memmem(lt, end - lt, "-->", 3);
			p = q ? q + 3 : end;
			continue;
		}
		if (lt + 1 < end && lt[1] == '!') {
			const char *q = memchr(lt, '>', end - lt);
			p = q ? q + 1 : end;
			continue;
		}
		int closing = lt[1] == '/';
		const char *name = lt + 1 + closing, *ne = name;
		while (ne < end && !isspace((unsigned char)*ne) && *ne != '/' && *ne != '>')
			ne++;
		const char *gt = ne;
		char quote = 0;
		while (gt < end && (quote || *gt != '>')) {
			if (quote && *gt == quote)
				quote = 0;
			else if (!quote && (*gt == '"' || *gt == '\''))
				quote = *gt;
			gt++;
		}
		if (gt >= end)
			break;
		int selfclose = gt[-1] == '/';
		const char *local = name;
		for (const char *c = name; c < ne; c++)
			if (*c == ':')
				local = c + 1;
		size_t ln = ne - local;
#define IS(s) (ln == strlen(s) && !strncmp(local, s, ln))
		p = gt + 1;
		if (closing) {
			depth--;
			if (IS("definedVariable") && sp > 0 && st[sp - 1].depth == depth) {
				sp--;
				register_variable(&st[sp]);
				free(st[sp].setup);
				free(st[sp].current);
			}
			if (IS("projectIdentity") && ident_depth == depth)
				ident_depth = -1;
			continue;
		}
		if (IS("definedVariable") && !selfclose && sp < 64) {
			memset(&st[sp], 0, sizeof st[sp]);
			st[sp].depth = depth;
			sp++;
		} else if (IS("projectIdentity") && !selfclose)
			ident_depth = depth;
		else if (!selfclose) {
			const char *te = memchr(p, '<', end - p);
			te = te ? te : end;
			vframe *f = (sp > 0 && st[sp - 1].depth + 1 == depth) ? &st[sp - 1] : NULL;
			int in_ident = ident_depth >= 0 && ident_depth + 1 == depth;
			if (f || in_ident) {
				char *t = xml_text(p, te);
				if (f && IS("varType"))
					snprintf(f->type, sizeof f->type, "%s", t);
				else if (f && IS("arraySize"))
					f->array_size = atoi(t);
				else if (f && IS("remoteIndex")) {
					f->remote_index = atoi(t);
					f->has_index = 1;
				} else if (f && IS("setupValue")) {
					free(f->setup);
					f->setup = strdup(t);
				} else if (f && IS("currentValue")) {
					free(f->current);
					f->current = strdup(t);
				} else if (in_ident && IS("projectUUID"))
					D.has_uuid = parse_hex16(t, D.uuid);
				else if (in_ident && IS("paramTableId"))
					D.has_sig = parse_hex16(t, D.sig);
				else if (in_ident && IS("projectDescription"))
					snprintf(D.app_name, sizeof D.app_name, "%s", t);
				else if (in_ident && IS("projectVersion"))
					snprintf(D.app_version, sizeof D.app_version, "%s", t);
				free(t);
			}
		}
#undef IS
		if (!selfclose)
			depth++;
	}
	while (sp > 0) {
		sp--;
		free(st[sp].setup);
		free(st[sp].current);
	}
}

static void load_table_locked(void) {
	char path[PATH_MAX];
	dev_path(path, sizeof path, "virt/appParam.xml.xz");
	stamp(path, &D.table_st);
	free_params();
	D.has_uuid = D.has_sig = 0;
	D.app_name[0] = D.app_version[0] = 0;
	size_t n, xn;
	uint8_t *z = read_file(path, &n);
	if (!z)
		return;
	uint8_t *x = xz_decode(z, n, &xn);
	free(z);
	if (!x) {
		fprintf(stderr, "xltp-device: %s is not an xz stream\n", path);
		return;
	}
	parse_table_locked((const char *)x, xn);
	free(x);
}

static void free_attrs(void) {
	while (D.attrs) {
		fattr *a = D.attrs;
		D.attrs = a->next;
		free(a);
	}
}

static void device_load_locked(const char *dir) {
	free_params();
	free_attrs();
	free(D.sent_power);
	free(D.sent_events);
	free(D.sent_status);
	D.sent_power = D.sent_events = NULL;
	D.sent_status = NULL;
	D.nsent_power = D.nsent_events = 0;
	D.st_registered = D.st_notify = D.pdb_connected = 0;
	D.st_session++;
	D.friendly_set = 0;
	D.select_offered = 0;
	D.gen++;
	snprintf(D.dir, sizeof D.dir, "%s", dir);
	D.present = is_dir(D.dir);
	memset(D.id, 0, 16);
	if (!D.present)
		return;
	load_props_locked();
	load_sysres_locked();
	load_defaults_locked();
	load_table_locked();
}

static void scope_device_changed_locked(void);

static void read_setting(JNIEnv *env, char *out, size_t n) {
	out[0] = 0;
	if (g_cls_system && g_mid_getprop) {
		jstring key = (*env)->NewStringUTF(env, "xltp.device.dir");
		jstring v = (jstring)(*env)->CallStaticObjectMethod(env, g_cls_system, g_mid_getprop, key);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionClear(env);
			v = NULL;
		}
		if (v) {
			char *c = cstr(env, v);
			snprintf(out, n, "%s", c ? c : "");
			free(c);
			(*env)->DeleteLocalRef(env, v);
		}
		(*env)->DeleteLocalRef(env, key);
	}
	if (!out[0]) {
		const char *e = getenv("XLTP_DEVICE_DIR");
		if (e)
			snprintf(out, n, "%s", e);
	}
	size_t l = strlen(out);
	while (l > 1 && out[l - 1] == '/')
		out[--l] = 0;
}

/* follows the setting and the device's files: a new folder is a new device, changed files are reloaded */
static void device_refresh(JNIEnv *env) {
	char dir[PATH_MAX], path[PATH_MAX];
	read_setting(env, dir, sizeof dir);
	pthread_mutex_lock(&g_lock);
	if (strcmp(dir, D.dir) || D.present != is_dir(dir)) {
		device_load_locked(dir);
		scope_device_changed_locked();
	} else if (D.present) {
		dev_path(path, sizeof path, "device.properties");
		int props = stamp_changed(path, &D.props_st);
		if (props)
			load_props_locked();
		dev_path(path, sizeof path, "virt/sysres.tar.xz");
		if (props || stamp_changed(path, &D.sysres_st))
			load_sysres_locked();
		dev_path(path, sizeof path, "virt/core.def.bin");
		if (props || stamp_changed(path, &D.defaults_st))
			load_defaults_locked();
		dev_path(path, sizeof path, "virt/appParam.xml.xz");
		if (stamp_changed(path, &D.table_st))
			load_table_locked();
	}
	pthread_mutex_unlock(&g_lock);
}

/*
 * Every call that names a device comes here: the setting is followed, then the id must be 16 bytes and be the
 * attached device's. On a mismatch, throw (WrapperException of lib) or only return 0.
 */
static int enter(JNIEnv *env, const char *lib, jbyteArray id, int throw_it, uint8_t out[16]) {
	device_refresh(env);
	uint8_t tmp[16];
	const char *err = NULL;
	if (!id || (*env)->GetArrayLength(env, id) != 16)
		err = "Invalid remote id";
	else
		(*env)->GetByteArrayRegion(env, id, 0, 16, (jbyte *)tmp);
	pthread_mutex_lock(&g_lock);
	D.select_offered = 0;
	char msg[PATH_MAX + 128];
	if (!err && !D.present) {
		snprintf(msg, sizeof msg, "No remote device: %s", D.dir[0] ? "the device folder does not exist" : "xltp.device.dir is not set");
		err = msg;
	} else if (!err && memcmp(tmp, D.id, 16)) {
		char hx[33];
		hex_upper(tmp, 16, hx);
		snprintf(msg, sizeof msg, "Remote device %s not found", hx);
		err = msg;
	}
	pthread_mutex_unlock(&g_lock);
	if (err) {
		if (throw_it)
			throw_wrapper(env, lib, id, "%s", err);
		return 0;
	}
	if (out)
		memcpy(out, tmp, 16);
	return 1;
}

/* ------------------------------------------------------------------------------------------------------------ */
/* CoreMgm: identity and information                                                                            */
/* ------------------------------------------------------------------------------------------------------------ */

static jstring prop_string(JNIEnv *env, const char *key, const char *def) {
	pthread_mutex_lock(&g_lock);
	char v[512];
	snprintf(v, sizeof v, "%s", prop_get(key, def));
	pthread_mutex_unlock(&g_lock);
	return (*env)->NewStringUTF(env, v);
}

static jint prop_int(const char *key, long def) {
	pthread_mutex_lock(&g_lock);
	long v = prop_long(key, def);
	pthread_mutex_unlock(&g_lock);
	return (jint)v;
}

/* The discovery dialog with one device on the line: it offers the device; shown again right away (no other call
   in between, as when the IDE rejects the choice) its user cancels. No device: 16 zero bytes. */
JNIEXPORT jbyteArray FN(CoreMgmWrapper, getSelectedRemoteDeviceId)(JNIEnv *env, jobject self, jbyteArray preset) {
	(void)self;
	(void)preset;
	device_refresh(env);
	uint8_t id[16] = {0};
	int cancel = 0;
	pthread_mutex_lock(&g_lock);
	if (D.present) {
		if (D.select_offered)
			cancel = 1;
		memcpy(id, D.id, 16);
	}
	D.select_offered = D.present && !cancel;
	pthread_mutex_unlock(&g_lock);
	return cancel ? NULL : jbytes(env, id, 16);
}

JNIEXPORT jbyteArray FN(CoreMgmWrapper, getProtocolList)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	if (!enter(env, LIB_CORE, id, 1, NULL))
		return NULL;
	pthread_mutex_lock(&g_lock);
	int *l, n = prop_list("protocols", "1", &l);
	pthread_mutex_unlock(&g_lock);
	uint8_t b[64];
	int k = 0;
	for (int i = 0; i < n && k < 64; i++)
		b[k++] = (uint8_t)l[i];
	free(l);
	return jbytes(env, b, k);
}

JNIEXPORT jint FN(CoreMgmWrapper, getFirmwareVersion)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	if (!enter(env, LIB_CORE, id, 1, NULL))
		return 0;
	return prop_int("firmwareVersion", 0x00010000);
}

#define CORE_STRING(method, key, def)                                                         \
	JNIEXPORT jstring FN(CoreMgmWrapper, method)(JNIEnv * env, jobject self, jbyteArray id) { \
		(void)self;                                                                           \
		if (!enter(env, LIB_CORE, id, 1, NULL))                                               \
			return NULL;                                                                      \
		return prop_string(env, key, def);                                                    \
	}
CORE_STRING(getFirmwarePlatformOptions, "firmwarePlatformOptions", "LINUX-SIM")
CORE_STRING(getFirmwareRunningTarget, "firmwareRunningTarget", "Application")
CORE_STRING(getFirmwareSubTarget, "firmwareSubTarget", "Core")
CORE_STRING(getFirmwareVersionString, "firmwareVersionString", "1.0.0")
CORE_STRING(getFirmwareVerboseDescription, "firmwareVerboseDescription", "XLTP device simulated on Linux")
CORE_STRING(getDeviceName, "deviceName", "XLTP-SIM")

JNIEXPORT jbyteArray FN(CoreMgmWrapper, getFirmwareSignature)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	if (!enter(env, LIB_CORE, id, 1, NULL))
		return NULL;
	uint8_t s[16];
	pthread_mutex_lock(&g_lock);
	memcpy(s, D.fw_sig, 16);
	pthread_mutex_unlock(&g_lock);
	return jbytes(env, s, 16);
}

/* accepted when the firmware file exists; 2 = file not found (the device then resets into the new firmware) */
static void status_reset(void);
JNIEXPORT jint FN(CoreMgmWrapper, requestCoreFirmwareUpgrade)(JNIEnv *env, jobject self, jbyteArray id, jstring dir, jstring file) {
	(void)self;
	if (!enter(env, LIB_CORE, id, 0, NULL))
		return 0x400;
	char *d = cstr(env, dir), *f = cstr(env, file), path[PATH_MAX];
	if (f && f[0] == '/')
		snprintf(path, sizeof path, "%s", f);
	else
		snprintf(path, sizeof path, "%s/%s", d ? d : ".", f ? f : "");
	free(d);
	free(f);
	struct stat st;
	if (stat(path, &st) != 0 || !S_ISREG(st.st_mode))
		return 2;
	status_reset();
	return 0;
}

JNIEXPORT jboolean FN(CoreMgmWrapper, setFriendlyName)(JNIEnv *env, jobject self, jbyteArray id, jstring name) {
	(void)self;
	if (!enter(env, LIB_CORE, id, 1, NULL))
		return JNI_FALSE;
	char *n = cstr(env, name);
	if (!n)
		return JNI_FALSE;
	pthread_mutex_lock(&g_lock);
	snprintf(D.friendly, sizeof D.friendly, "%s", n);
	D.friendly_set = 1;
	pthread_mutex_unlock(&g_lock);
	free(n);
	return JNI_TRUE;
}

JNIEXPORT jstring FN(CoreMgmWrapper, getFriendlyName)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	if (!enter(env, LIB_CORE, id, 1, NULL))
		return NULL;
	char n[256];
	pthread_mutex_lock(&g_lock);
	snprintf(n, sizeof n, "%s", D.friendly);
	pthread_mutex_unlock(&g_lock);
	return (*env)->NewStringUTF(env, n);
}

/* the device blinks its identification LED for the given period: nothing to see here */
JNIEXPORT void FN(CoreMgmWrapper, identifyRemote)(JNIEnv *env, jobject self, jbyteArray id, jint mode) {
	(void)self;
	(void)mode;
	enter(env, LIB_CORE, id, 1, NULL);
}

/* V<minor>.<patch>.<build> as the IDE decodes it (byte reversed) */
JNIEXPORT jint FN(CoreMgmWrapper, getRecoveryVersion)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	if (!enter(env, LIB_CORE, id, 1, NULL))
		return 0;
	unsigned minor = 1, patch = 0, build = 0;
	pthread_mutex_lock(&g_lock);
	sscanf(prop_get("recoveryVersion", "1.0.0"), "%u.%u.%u", &minor, &patch, &build);
	pthread_mutex_unlock(&g_lock);
	uint32_t vs = ((minor & 0xFF) << 24) | ((patch & 0xFF) << 16) | (build & 0xFFFF);
	return (jint)__builtin_bswap32(vs);
}

static jbyteArray table_id(JNIEnv *env, jbyteArray id, int which) {
	if (!enter(env, LIB_CORE, id, 1, NULL))
		return NULL;
	uint8_t v[16];
	int ok;
	pthread_mutex_lock(&g_lock);
	ok = which ? D.has_sig : D.has_uuid;
	memcpy(v, which ? D.sig : D.uuid, 16);
	pthread_mutex_unlock(&g_lock);
	if (!ok) {
		throw_wrapper(env, LIB_CORE, id, "No application on the device (virt/appParam.xml.xz missing or without %s)", which ? "paramTableId" : "projectUUID");
		return NULL;
	}
	return jbytes(env, v, 16);
}

JNIEXPORT jbyteArray FN(CoreMgmWrapper, getApplicationUUID)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	return table_id(env, id, 0);
}

JNIEXPORT jbyteArray FN(CoreMgmWrapper, getParamTableSignature)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	return table_id(env, id, 1);
}

static jstring app_string(JNIEnv *env, jbyteArray id, const char *key, int version) {
	if (!enter(env, LIB_CORE, id, 1, NULL))
		return NULL;
	char v[512];
	pthread_mutex_lock(&g_lock);
	const char *fallback = version ? D.app_version : D.app_name;
	snprintf(v, sizeof v, "%s", prop_get(key, fallback));
	pthread_mutex_unlock(&g_lock);
	return (*env)->NewStringUTF(env, v);
}

JNIEXPORT jstring FN(CoreMgmWrapper, getApplicationInfoName)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	return app_string(env, id, "applicationName", 0);
}

JNIEXPORT jstring FN(CoreMgmWrapper, getApplicationInfoVersion)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	return app_string(env, id, "applicationVersion", 1);
}

/* null: the device holds no defaults */
JNIEXPORT jbyteArray FN(CoreMgmWrapper, getParamTableDefaultsSignature)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	if (!enter(env, LIB_CORE, id, 1, NULL))
		return NULL;
	uint8_t v[16];
	pthread_mutex_lock(&g_lock);
	int ok = D.has_defaults;
	memcpy(v, D.defaults_sig, 16);
	pthread_mutex_unlock(&g_lock);
	return ok ? jbytes(env, v, 16) : NULL;
}

JNIEXPORT void FN(CoreMgmWrapper, immediateReset)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	if (enter(env, LIB_CORE, id, 1, NULL))
		status_reset();
}

JNIEXPORT jint FN(CoreMgmWrapper, getDeviceSerialNumber)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	if (!enter(env, LIB_CORE, id, 1, NULL))
		return 0;
	long def;
	pthread_mutex_lock(&g_lock);
	def = ((long)D.id[12] << 16 | D.id[13] << 8 | D.id[14]) & 0x7FFFFF;
	pthread_mutex_unlock(&g_lock);
	return prop_int("serialNumber", def);
}

/* ------------------------------------------------------------------------------------------------------------ */
/* ProtocolStatus: registration, signature, notifications                                                       */
/* ------------------------------------------------------------------------------------------------------------ */

static job *status_job(job_fn fn, const uint8_t id[16]) {
	job *j = job_new(fn, id);
	j->gen = D.gen;
	j->session = D.st_session;
	return j;
}

static int status_job_alive(job *j) { return j->gen == D.gen && j->session == D.st_session && D.st_registered; }

static void job_status_connected(JNIEnv *env, job *j) {
	pthread_mutex_lock(&g_lock);
	int ok = status_job_alive(j);
	pthread_mutex_unlock(&g_lock);
	if (!ok)
		return;
	jvalue a[1];
	a[0].l = jbytes(env, j->id, 16);
	cb_invoke(env, CB_STATUS, j->i1 ? "nativeCallbackSetConnected" : "nativeCallbackUnSetConnected", "([B)V", a);
}

static void job_status_signature(JNIEnv *env, job *j) {
	pthread_mutex_lock(&g_lock);
	int ok = status_job_alive(j);
	pthread_mutex_unlock(&g_lock);
	if (!ok)
		return;
	jvalue a[2];
	a[0].l = jbytes(env, j->id, 16);
	a[1].l = jbytes(env, j->data, j->len);
	cb_invoke(env, CB_STATUS, "nativeCallbackParamSignature", "([B[B)V", a);
}

static int same_list(const int *a, int na, const int *b, int nb) { return na == nb && (na == 0 || !memcmp(a, b, na * sizeof *a)); }

/* sends the power states, active events and system status that changed since last sent (all when forced) */
static void send_notifications(JNIEnv *env, job *j, int force) {
	pthread_mutex_lock(&g_lock);
	if (!status_job_alive(j) || !D.st_notify) {
		pthread_mutex_unlock(&g_lock);
		return;
	}
	int *pw, npw = prop_list("powerStates", "1", &pw);
	int *ev, nev = prop_list("activeEvents", "", &ev);
	char *stt = strdup(prop_get("systemStatus", ""));
	int send_pw = force || !D.sent_power || !same_list(pw, npw, D.sent_power, D.nsent_power);
	int send_ev = force || !D.sent_events || !same_list(ev, nev, D.sent_events, D.nsent_events);
	int send_st = force || !D.sent_status || strcmp(stt, D.sent_status);
	free(D.sent_power);
	free(D.sent_events);
	free(D.sent_status);
	D.sent_power = malloc((npw + 1) * sizeof *pw);
	memcpy(D.sent_power, pw, npw * sizeof *pw);
	D.nsent_power = npw;
	D.sent_events = malloc((nev + 1) * sizeof *ev);
	memcpy(D.sent_events, ev, nev * sizeof *ev);
	D.nsent_events = nev;
	D.sent_status = strdup(stt);
	pthread_mutex_unlock(&g_lock);
	jvalue a[2];
	a[0].l = jbytes(env, j->id, 16);
	if (send_pw) {
		a[1].l = jints(env, pw, npw);
		cb_invoke(env, CB_STATUS, "nativeCallbackPowerStateListChanged", "([B[I)V", a);
	}
	if (send_ev) {
		a[1].l = jints(env, ev, nev);
		cb_invoke(env, CB_STATUS, "nativeCallbackEventListChanged", "([B[I)V", a);
	}
	if (send_st) {
		a[1].l = (*env)->NewStringUTF(env, stt);
		cb_invoke(env, CB_STATUS, "nativeCallbackSystemStatusChanged", "([BLjava/lang/String;)V", a);
	}
	free(pw);
	free(ev);
	free(stt);
}

static void job_status_notify(JNIEnv *env, job *j) { send_notifications(env, j, 1); }

/* while registered: a device that goes away (folder or id changed) disconnects, changed notifications are sent */
static void job_status_poll(JNIEnv *env, job *j) {
	device_refresh(env);
	pthread_mutex_lock(&g_lock);
	int gone = j->gen != D.gen || !D.present || memcmp(D.id, j->id, 16);
	int alive = !gone && status_job_alive(j);
	pthread_mutex_unlock(&g_lock);
	if (gone) {
		jvalue a[1];
		a[0].l = jbytes(env, j->id, 16);
		cb_invoke(env, CB_STATUS, "nativeCallbackUnSetConnected", "([B)V", a);
		return;
	}
	if (!alive)
		return;
	send_notifications(env, j, 0);
	pthread_mutex_lock(&g_lock);
	job *n = status_job(job_status_poll, j->id);
	n->session = j->session;
	pthread_mutex_unlock(&g_lock);
	post(W_STATUS, 1000, n);
}

JNIEXPORT jboolean FN(ProtocolStatusWrapper, registerDevice)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	uint8_t rid[16];
	if (!enter(env, LIB_STATUS, id, 1, rid))
		return JNI_FALSE;
	pthread_mutex_lock(&g_lock);
	D.st_session++;
	D.st_registered = 1;
	D.st_notify = 0;
	job *c = status_job(job_status_connected, rid);
	c->i1 = 1;
	job *p = status_job(job_status_poll, rid);
	pthread_mutex_unlock(&g_lock);
	post(W_STATUS, 100, c);
	post(W_STATUS, 1000, p);
	return JNI_TRUE;
}

JNIEXPORT jboolean FN(ProtocolStatusWrapper, unregisterDevice)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	if (!enter(env, LIB_STATUS, id, 1, NULL))
		return JNI_FALSE;
	pthread_mutex_lock(&g_lock);
	D.st_session++;
	D.st_registered = D.st_notify = 0;
	pthread_mutex_unlock(&g_lock);
	return JNI_TRUE;
}

JNIEXPORT jboolean FN(ProtocolStatusWrapper, requestSignature)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	uint8_t rid[16];
	if (!enter(env, LIB_STATUS, id, 1, rid))
		return JNI_FALSE;
	pthread_mutex_lock(&g_lock);
	int ok = D.st_registered && D.has_sig;
	job *j = NULL;
	if (ok) {
		j = status_job(job_status_signature, rid);
		j->data = malloc(16);
		memcpy(j->data, D.sig, 16);
		j->len = 16;
	}
	pthread_mutex_unlock(&g_lock);
	if (j)
		post(W_STATUS, 50, j);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(ProtocolStatusWrapper, requestNotifications)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	uint8_t rid[16];
	if (!enter(env, LIB_STATUS, id, 1, rid))
		return JNI_FALSE;
	pthread_mutex_lock(&g_lock);
	int ok = D.st_registered;
	job *j = NULL;
	if (ok) {
		D.st_notify = 1;
		j = status_job(job_status_notify, rid);
	}
	pthread_mutex_unlock(&g_lock);
	/* the status machine reaches IDLE only after this returns: the notifications come later */
	if (j)
		post(W_STATUS, 300, j);
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* ------------------------------------------------------------------------------------------------------------ */
/* ProtocolParamDB: the parameter memory image                                                                  */
/* ------------------------------------------------------------------------------------------------------------ */

static job *pdb_job(job_fn fn, const uint8_t id[16]) {
	job *j = job_new(fn, id);
	j->gen = D.gen;
	return j;
}

static int pdb_alive(job *j) {
	pthread_mutex_lock(&g_lock);
	int ok = j->gen == D.gen;
	pthread_mutex_unlock(&g_lock);
	return ok;
}

static void job_pdb_status(JNIEnv *env, job *j) {
	if (!pdb_alive(j))
		return;
	jvalue a[2];
	a[0].l = jbytes(env, j->id, 16);
	a[1].z = j->i1 ? JNI_TRUE : JNI_FALSE;
	cb_invoke(env, CB_PARAMDB, "nativeCallbackSetDeviceStatus", "([BZ)V", a);
}

static void job_pdb_signature(JNIEnv *env, job *j) {
	if (!pdb_alive(j))
		return;
	jvalue a[2];
	a[0].l = jbytes(env, j->id, 16);
	a[1].l = jbytes(env, j->data, j->len);
	cb_invoke(env, CB_PARAMDB, "nativeCallbackParameterSignatureResult", "([B[B)V", a);
}

static void job_pdb_store(JNIEnv *env, job *j) {
	if (!pdb_alive(j))
		return;
	jvalue a[2];
	a[0].l = jbytes(env, j->id, 16);
	a[1].i = j->i1;
	cb_invoke(env, CB_PARAMDB, "nativeCallbackStoreOperationResult", "([BI)V", a);
}

static void job_pdb_write(JNIEnv *env, job *j) {
	if (!pdb_alive(j))
		return;
	jvalue a[3];
	a[0].l = jbytes(env, j->id, 16);
	a[1].i = j->i1;
	a[2].z = j->i2 ? JNI_TRUE : JNI_FALSE;
	cb_invoke(env, CB_PARAMDB, "nativeCallbackWriteOperationResult", "([BIZ)V", a);
}

static void job_pdb_read(JNIEnv *env, job *j) {
	if (!pdb_alive(j))
		return;
	jvalue a[3];
	a[0].l = jbytes(env, j->id, 16);
	a[1].i = j->i1;
	a[2].l = jbytes(env, j->data, j->len);
	cb_invoke(env, CB_PARAMDB, "nativeCallbackReadOperationResult", "([BI[B)V", a);
}

JNIEXPORT jboolean FN(ProtocolParamDBWrapper, connectRemoteHw)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	uint8_t rid[16];
	if (!enter(env, LIB_PDB, id, 1, rid))
		return JNI_FALSE;
	pthread_mutex_lock(&g_lock);
	D.pdb_connected = 1;
	job *j = pdb_job(job_pdb_status, rid);
	j->i1 = 1;
	pthread_mutex_unlock(&g_lock);
	post(W_PARAMDB, 50, j);
	return JNI_TRUE;
}

JNIEXPORT jboolean FN(ProtocolParamDBWrapper, getParameterSignature)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	uint8_t rid[16];
	if (!enter(env, LIB_PDB, id, 1, rid))
		return JNI_FALSE;
	pthread_mutex_lock(&g_lock);
	int ok = D.pdb_connected && D.has_sig;
	job *j = NULL;
	if (ok) {
		j = pdb_job(job_pdb_signature, rid);
		j->data = malloc(16);
		memcpy(j->data, D.sig, 16);
		j->len = 16;
	}
	pthread_mutex_unlock(&g_lock);
	if (j)
		post(W_PARAMDB, 20, j);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(ProtocolParamDBWrapper, disconnectRemoteHw)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	uint8_t rid[16];
	if (!enter(env, LIB_PDB, id, 1, rid))
		return JNI_FALSE;
	pthread_mutex_lock(&g_lock);
	int was = D.pdb_connected;
	D.pdb_connected = 0;
	job *j = NULL;
	if (was) {
		j = pdb_job(job_pdb_status, rid);
		j->i1 = 0;
	}
	pthread_mutex_unlock(&g_lock);
	if (j)
		post(W_PARAMDB, 20, j);
	return JNI_TRUE;
}

/* the image goes to "flash": a reset starts from it */
JNIEXPORT jboolean FN(ProtocolParamDBWrapper, storeParameters)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	uint8_t rid[16];
	if (!enter(env, LIB_PDB, id, 1, rid))
		return JNI_FALSE;
	pthread_mutex_lock(&g_lock);
	int ok = D.pdb_connected;
	job *j = NULL;
	if (ok) {
		for (int i = 0; i < D.nparams; i++)
			set_bytes(&D.params[i].flash, &D.params[i].flen, D.params[i].val, D.params[i].len);
		j = pdb_job(job_pdb_store, rid);
		j->i1 = 1; /* success */
	}
	pthread_mutex_unlock(&g_lock);
	if (j)
		post(W_PARAMDB, 100, j);
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* the value in the image; an index the table does not hold and nothing wrote reads as 8 zero bytes */
JNIEXPORT jboolean FN(ProtocolParamDBWrapper, readParameter)(JNIEnv *env, jobject self, jbyteArray id, jint index) {
	(void)self;
	uint8_t rid[16];
	if (!enter(env, LIB_PDB, id, 1, rid))
		return JNI_FALSE;
	pthread_mutex_lock(&g_lock);
	int ok = D.pdb_connected;
	job *j = NULL;
	if (ok) {
		j = pdb_job(job_pdb_read, rid);
		j->i1 = index;
		param *p = find_param(index);
		j->len = p ? (size_t)p->len : 8;
		j->data = calloc(1, j->len ? j->len : 1);
		if (p && p->len)
			memcpy(j->data, p->val, p->len);
	}
	pthread_mutex_unlock(&g_lock);
	if (j)
		post(W_PARAMDB, 20, j);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(ProtocolParamDBWrapper, writeParameter)(JNIEnv *env, jobject self, jbyteArray id, jint index, jbyteArray value) {
	(void)self;
	uint8_t rid[16];
	if (!enter(env, LIB_PDB, id, 0, rid) || !value)
		return JNI_FALSE;
	jsize n = (*env)->GetArrayLength(env, value);
	uint8_t *v = malloc(n ? n : 1);
	(*env)->GetByteArrayRegion(env, value, 0, n, (jbyte *)v);
	pthread_mutex_lock(&g_lock);
	int ok = D.pdb_connected;
	job *j = NULL;
	if (ok) {
		param *p = add_param(index);
		if (n <= 8 && p->len <= 8) {
			wlog *w = &D.log[D.nlog % WLOG_N];
			memset(w, 0, sizeof *w);
			w->t = now_s();
			w->index = index;
			w->len = n;
			if (p->len)
				memcpy(w->oldv, p->val, p->len);
			memcpy(w->newv, v, n);
			D.nlog++;
		}
		set_bytes(&p->val, &p->len, v, n);
		j = pdb_job(job_pdb_write, rid);
		j->i1 = index;
		j->i2 = 1;
	}
	pthread_mutex_unlock(&g_lock);
	free(v);
	if (j)
		post(W_PARAMDB, 20, j);
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* a reset: the image comes back from flash, the links drop and come back a second later */
static void scope_reset_locked(void);
static void status_reset(void) {
	pthread_mutex_lock(&g_lock);
	for (int i = 0; i < D.nparams; i++)
		set_bytes(&D.params[i].val, &D.params[i].len, D.params[i].flash, D.params[i].flen);
	D.nlog = 0;
	job *down = NULL, *up = NULL, *pdown = NULL, *pup = NULL;
	if (D.st_registered) {
		down = status_job(job_status_connected, D.id);
		down->i1 = 0;
		up = status_job(job_status_connected, D.id);
		up->i1 = 1;
	}
	if (D.pdb_connected) {
		pdown = pdb_job(job_pdb_status, D.id);
		pdown->i1 = 0;
		pup = pdb_job(job_pdb_status, D.id);
		pup->i1 = 1;
	}
	scope_reset_locked();
	pthread_mutex_unlock(&g_lock);
	if (down) {
		post(W_STATUS, 50, down);
		post(W_STATUS, 1050, up);
	}
	if (pdown) {
		post(W_PARAMDB, 50, pdown);
		post(W_PARAMDB, 1050, pup);
	}
}

/* ------------------------------------------------------------------------------------------------------------ */
/* ProtocolFileServer: the stores "root" and "virt" are the folders of the same names                           */
/* ------------------------------------------------------------------------------------------------------------ */

#define FS_DELAY_MS 250
enum { FS_OK = 0, FS_NOT_FOUND = 2, FS_IO = 5, FS_BAD_NAME = 22 };

static int fs_store_ok(const char *store) { return store && (!strcmp(store, "root") || !strcmp(store, "virt")); }

/* a file of a store as a path in the device folder; names are relative and never climb out of the store */
static int fs_path(const char *store, const char *name, char *out, size_t n) {
	while (name && *name == '/')
		name++;
	if (!name || !*name)
		return FS_BAD_NAME;
	const char *c = name;
	while (*c) {
		const char *e = strchr(c, '/');
		size_t l = e ? (size_t)(e - c) : strlen(c);
		if ((l == 2 && !strncmp(c, "..", 2)) || l == 0)
			return FS_BAD_NAME;
		c += l + (e ? 1 : 0);
	}
	pthread_mutex_lock(&g_lock);
	snprintf(out, n, "%s/%s/%s", D.dir, store, name);
	pthread_mutex_unlock(&g_lock);
	return FS_OK;
}

/* an OS path or a file: URI (percent-encoded, as File.toURI gives it) */
static char *local_path(const char *s) {
	if (strncmp(s, "file:", 5))
		return strdup(s);
	s += 5;
	if (!strncmp(s, "//", 2)) {
		s = strchr(s + 2, '/');
		if (!s)
			return strdup("");
	}
	char *r = malloc(strlen(s) + 1), *o = r;
	for (; *s; s++) {
		if (*s == '%' && hexval(s[1]) >= 0 && hexval(s[2]) >= 0) {
			*o++ = (char)(hexval(s[1]) << 4 | hexval(s[2]));
			s += 2;
		} else
			*o++ = *s;
	}
	*o = 0;
	return r;
}

static void fs_attr_set(const char *store, const char *name, int attr) {
	pthread_mutex_lock(&g_lock);
	fattr *a = D.attrs;
	while (a && (strcmp(a->store, store) || strcmp(a->name, name)))
		a = a->next;
	if (!a) {
		a = calloc(1, sizeof *a);
		snprintf(a->store, sizeof a->store, "%s", store);
		snprintf(a->name, sizeof a->name, "%s", name);
		a->next = D.attrs;
		D.attrs = a;
	}
	a->attr = attr;
	pthread_mutex_unlock(&g_lock);
}

static int fs_attr_get(const char *store, const char *name) {
	pthread_mutex_lock(&g_lock);
	fattr *a = D.attrs;
	while (a && (strcmp(a->store, store) || strcmp(a->name, name)))
		a = a->next;
	int r = a ? a->attr : 0;
	pthread_mutex_unlock(&g_lock);
	return r;
}

static void fs_end(JNIEnv *env, int code, const char *text) {
	jvalue a[3];
	a[0].z = code == FS_OK ? JNI_TRUE : JNI_FALSE;
	a[1].i = code;
	a[2].l = (*env)->NewStringUTF(env, text);
	cb_invoke(env, CB_FILESERVER, "nativeCallbackSetOperationEnd", "(ZILjava/lang/String;)V", a);
}

/* copies src to dst (through dst.part), reporting progress in increments */
static int fs_copy(JNIEnv *env, const char *src, const char *dst, char *err, size_t errn) {
	FILE *in = fopen(src, "rb");
	if (!in) {
		snprintf(err, errn, "File %s not found", src);
		return FS_NOT_FOUND;
	}
	struct stat st;
	fstat(fileno(in), &st);
	char part[PATH_MAX + 8];
	snprintf(part, sizeof part, "%s.part", dst);
	FILE *out = fopen(part, "wb");
	if (!out) {
		snprintf(err, errn, "Cannot write %s: %s", dst, strerror(errno));
		fclose(in);
		return FS_IO;
	}
	char buf[65536];
	size_t k;
	int rc = FS_OK;
	while ((k = fread(buf, 1, sizeof buf, in)) > 0) {
		if (fwrite(buf, 1, k, out) != k) {
			rc = FS_IO;
			break;
		}
		jvalue a[2];
		a[0].i = (jint)k;
		a[1].i = (jint)st.st_size;
		cb_invoke(env, CB_FILESERVER, "nativeCallbackSetOperationProgress", "(II)V", a);
	}
	if (ferror(in))
		rc = FS_IO;
	fclose(in);
	if (fclose(out) != 0)
		rc = FS_IO;
	if (rc == FS_OK && rename(part, dst) != 0)
		rc = FS_IO;
	if (rc != FS_OK) {
		snprintf(err, errn, "Cannot copy %s to %s: %s", src, dst, strerror(errno));
		unlink(part);
	}
	return rc;
}

static void job_fs_get(JNIEnv *env, job *j) {
	char err[PATH_MAX * 2 + 64];
	int rc = fs_copy(env, j->s1, j->s2, err, sizeof err);
	if (rc == FS_IO)
		cb_native_exception(env, CB_FILESERVER, LIB_FS, j->id, err);
	fs_end(env, rc, rc == FS_OK ? "Operation completed" : err);
}

static void job_fs_put(JNIEnv *env, job *j) {
	char err[PATH_MAX * 2 + 64], dir[PATH_MAX];
	snprintf(dir, sizeof dir, "%s", j->s2);
	char *slash = strrchr(dir, '/');
	if (slash)
		*slash = 0;
	int rc;
	if (mkdirs(dir) != 0) {
		snprintf(err, sizeof err, "Cannot create %s: %s", dir, strerror(errno));
		rc = FS_IO;
	} else
		rc = fs_copy(env, j->s1, j->s2, err, sizeof err);
	if (rc == FS_OK)
		fs_attr_set(j->s3, j->data ? (char *)j->data : "", j->i1);
	if (rc == FS_IO)
		cb_native_exception(env, CB_FILESERVER, LIB_FS, j->id, err);
	fs_end(env, rc, rc == FS_OK ? "Operation completed" : err);
}

static void job_fs_delete(JNIEnv *env, job *j) {
	int rc = unlink(j->s1) == 0 ? FS_OK : (errno == ENOENT ? FS_NOT_FOUND : FS_IO);
	char text[PATH_MAX + 64] = "Operation completed";
	if (rc != FS_OK)
		snprintf(text, sizeof text, "Cannot delete %s: %s", j->s1, strerror(errno));
	fs_end(env, rc, text);
}

static int name_cmp(const void *a, const void *b) { return strcmp(*(char *const *)a, *(char *const *)b); }

static void job_fs_list(JNIEnv *env, job *j) {
	DIR *d = opendir(j->s1);
	char **names = NULL;
	int n = 0, cap = 0;
	struct dirent *e;
	while (d && (e = readdir(d))) {
		char p[PATH_MAX];
		struct stat st;
		size_t l = strlen(e->d_name);
		snprintf(p, sizeof p, "%s/%s", j->s1, e->d_name);
		if (stat(p, &st) != 0 || !S_ISREG(st.st_mode) || (l > 5 && !strcmp(e->d_name + l - 5, ".part")))
			continue;
		if (j->s2[0] && strncmp(e->d_name, j->s2, strlen(j->s2)))
			continue;
		if (n == cap)
			names = realloc(names, (cap = cap ? cap * 2 : 16) * sizeof *names);
		names[n++] = strdup(e->d_name);
	}
	if (d)
		closedir(d);
	qsort(names, n, sizeof *names, name_cmp);
	for (int i = 0; i < n; i++) {
		char p[PATH_MAX];
		struct stat st;
		snprintf(p, sizeof p, "%s/%s", j->s1, names[i]);
		if (stat(p, &st) == 0) {
			jvalue a[3];
			a[0].l = (*env)->NewStringUTF(env, names[i]);
			a[1].i = (jint)st.st_size;
			a[2].i = fs_attr_get(j->s3, names[i]);
			cb_invoke(env, CB_FILESERVER, "nativeCallbackSetFileInfo", "(Ljava/lang/String;II)V", a);
			(*env)->DeleteLocalRef(env, a[0].l);
		}
		free(names[i]);
	}
	free(names);
	fs_end(env, FS_OK, "Operation completed");
}

/* common checks; returns the store's name in store (malloc'ed) or throws */
static char *fs_enter(JNIEnv *env, jbyteArray id, jstring jstore, uint8_t rid[16]) {
	if (!enter(env, LIB_FS, id, 1, rid))
		return NULL;
	char *store = cstr(env, jstore);
	if (!fs_store_ok(store)) {
		throw_wrapper(env, LIB_FS, id, "Unknown store %s", store ? store : "null");
		free(store);
		return NULL;
	}
	return store;
}

JNIEXPORT jboolean FN(ProtocolFileServerWrapper, putFileToRemote)(JNIEnv *env, jobject self, jbyteArray id, jstring jstore, jstring jsrc, jstring jdst,
	jint attributes) {
	(void)self;
	uint8_t rid[16];
	char *store = fs_enter(env, id, jstore, rid);
	if (!store)
		return JNI_FALSE;
	char *src = cstr(env, jsrc), *dst = cstr(env, jdst), path[PATH_MAX];
	int rc = src && dst ? fs_path(store, dst, path, sizeof path) : FS_BAD_NAME;
	if (rc != FS_OK) {
		throw_wrapper(env, LIB_FS, id, "Invalid file name %s", dst ? dst : "null");
		free(store);
		free(src);
		free(dst);
		return JNI_FALSE;
	}
	job *j = job_new(job_fs_put, rid);
	j->s1 = local_path(src);
	j->s2 = strdup(path);
	j->s3 = store;
	while (*dst == '/')
		memmove(dst, dst + 1, strlen(dst));
	j->data = (uint8_t *)dst;
	j->i1 = attributes;
	free(src);
	post(W_FILESERVER, FS_DELAY_MS, j);
	return JNI_TRUE;
}

JNIEXPORT jboolean FN(ProtocolFileServerWrapper, getFileFromRemote)(JNIEnv *env, jobject self, jbyteArray id, jstring jstore, jstring jsrc,
	jstring jdst) {
	(void)self;
	uint8_t rid[16];
	char *store = fs_enter(env, id, jstore, rid);
	if (!store)
		return JNI_FALSE;
	char *src = cstr(env, jsrc), *dst = cstr(env, jdst), path[PATH_MAX];
	int rc = src && dst ? fs_path(store, src, path, sizeof path) : FS_BAD_NAME;
	free(store);
	if (rc != FS_OK) {
		throw_wrapper(env, LIB_FS, id, "Invalid file name %s", src ? src : "null");
		free(src);
		free(dst);
		return JNI_FALSE;
	}
	job *j = job_new(job_fs_get, rid);
	j->s1 = strdup(path);
	j->s2 = local_path(dst);
	free(src);
	free(dst);
	post(W_FILESERVER, FS_DELAY_MS, j);
	return JNI_TRUE;
}

JNIEXPORT jboolean FN(ProtocolFileServerWrapper, getFileListFromRemote)(JNIEnv *env, jobject self, jbyteArray id, jstring jstore, jstring common) {
	(void)self;
	uint8_t rid[16];
	char *store = fs_enter(env, id, jstore, rid);
	if (!store)
		return JNI_FALSE;
	char *prefix = cstr(env, common);
	job *j = job_new(job_fs_list, rid);
	pthread_mutex_lock(&g_lock);
	j->s1 = malloc(PATH_MAX);
	snprintf(j->s1, PATH_MAX, "%s/%s", D.dir, store);
	pthread_mutex_unlock(&g_lock);
	j->s2 = prefix ? prefix : strdup("");
	j->s3 = store;
	post(W_FILESERVER, FS_DELAY_MS, j);
	return JNI_TRUE;
}

JNIEXPORT jboolean FN(ProtocolFileServerWrapper, deleteFileFromRemote)(JNIEnv *env, jobject self, jbyteArray id, jstring jstore, jstring jname) {
	(void)self;
	uint8_t rid[16];
	char *store = fs_enter(env, id, jstore, rid);
	if (!store)
		return JNI_FALSE;
	char *name = cstr(env, jname), path[PATH_MAX];
	int rc = name ? fs_path(store, name, path, sizeof path) : FS_BAD_NAME;
	free(store);
	if (rc != FS_OK) {
		throw_wrapper(env, LIB_FS, id, "Invalid file name %s", name ? name : "null");
		free(name);
		return JNI_FALSE;
	}
	free(name);
	job *j = job_new(job_fs_delete, rid);
	j->s1 = strdup(path);
	post(W_FILESERVER, FS_DELAY_MS, j);
	return JNI_TRUE;
}

/* ------------------------------------------------------------------------------------------------------------ */
/* decoders and encoders (the device's files are already in the decoded form)                                   */
/* ------------------------------------------------------------------------------------------------------------ */

static uint8_t *array_bytes(JNIEnv *env, jbyteArray a, size_t *n) {
	if (!a)
		return NULL;
	*n = (*env)->GetArrayLength(env, a);
	uint8_t *d = malloc(*n + 1);
	(*env)->GetByteArrayRegion(env, a, 0, (jsize)*n, (jbyte *)d);
	d[*n] = 0;
	return d;
}

/* the events of all logs, in the order given, under one <Events> root */
JNIEXPORT jbyteArray FN(LogdecoderWrapper, getXmlLog)(JNIEnv *env, jobject self, jobjectArray files) {
	(void)self;
	sbuf b = {0};
	sb_add(&b, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Events>\n");
	jsize n = files ? (*env)->GetArrayLength(env, files) : 0;
	for (jsize i = 0; i < n; i++) {
		jstring jp = (jstring)(*env)->GetObjectArrayElement(env, files, i);
		char *path = cstr(env, jp);
		(*env)->DeleteLocalRef(env, jp);
		size_t len;
		uint8_t *d = path ? read_file(path, &len) : NULL;
		const char *s = d ? xml_first_element((const char *)d, (const char *)d + len) : NULL;
		const char *end = d ? (const char *)d + len : NULL;
		int ok = s && !strncmp(s, "<Events", 7) && (s[7] == '>' || s[7] == '/' || isspace((unsigned char)s[7]));
		if (ok) {
			const char *gt = memchr(s, '>', end - s);
			ok = gt != NULL;
			if (ok && gt[-1] != '/') {
				const char *close = NULL;
				for (const char *q = gt; (q = memmem(q, end - q, "</Events", 8)); q += 8)
					close = q;
				ok = close != NULL;
				if (ok)
					sb_addn(&b, gt + 1, close - gt - 1);
			}
		}
		if (!ok) {
			throw_wrapper(env, LIB_LOG, NULL, "%s: %s", path ? path : "null", d ? "not an event log" : "cannot read the log file");
			free(d);
			free(path);
			free(b.p);
			return NULL;
		}
		free(d);
		free(path);
	}
	sb_add(&b, "</Events>\n");
	jbyteArray r = jbytes(env, b.p, b.n);
	free(b.p);
	return r;
}

static jbyteArray xml_identity(JNIEnv *env, const char *lib, jbyteArray in, jbyteArray id, const char *what) {
	size_t n = 0;
	uint8_t *d = array_bytes(env, in, &n);
	if (!looks_like_xml(d, n)) {
		throw_wrapper(env, lib, id, "Invalid %s data", what);
		free(d);
		return NULL;
	}
	jbyteArray r = jbytes(env, d, n);
	free(d);
	return r;
}

JNIEXPORT jbyteArray FN(ObjDictEncoderWrapper, encodeXMLData)(JNIEnv *env, jobject self, jbyteArray data) {
	(void)self;
	return xml_identity(env, LIB_OBJD, data, NULL, "object dictionary");
}

JNIEXPORT jbyteArray FN(ObjDictEncoderWrapper, decodeXMLData)(JNIEnv *env, jobject self, jbyteArray data) {
	(void)self;
	return xml_identity(env, LIB_OBJD, data, NULL, "object dictionary");
}

/* the defaults (core.def.bin) of the given parameter table, as XML */
JNIEXPORT jstring FN(ParamEncoderWrapper, getXmlDecodedData)(JNIEnv *env, jobject self, jbyteArray table, jbyteArray defaults) {
	(void)self;
	size_t tn = 0, dn = 0;
	uint8_t *t = array_bytes(env, table, &tn);
	uint8_t *d = array_bytes(env, defaults, &dn);
	jstring r = NULL;
	if (!looks_like_xml(t, tn))
		throw_wrapper(env, LIB_PENC, NULL, "Invalid parameter table data");
	else if (!looks_like_xml(d, dn))
		throw_wrapper(env, LIB_PENC, NULL, "Invalid parameter defaults data");
	else
		r = (*env)->NewStringUTF(env, (const char *)d);
	free(t);
	free(d);
	return r;
}

JNIEXPORT jbyteArray SFN(DigitalscopeDecoderWrapper, decodeByteBuffer)(JNIEnv *env, jobject self, jbyteArray id, jbyteArray data) {
	(void)self;
	return xml_identity(env, LIB_SDEC, data, id, "digital scope");
}

/* ------------------------------------------------------------------------------------------------------------ */
/* ProtocolDigScope: an oscilloscope that samples the parameter memory image                                   */
/* ------------------------------------------------------------------------------------------------------------ */

enum {
	DS_OK = 0x00, DS_BAD_STATUS = 0x01, DS_MAX_CHANNELS = 0x02, DS_NO_PARAM = 0x03, DS_BAD_TYPE = 0x04, DS_MAX_TRIGGERS = 0x05,
	DS_THRESHOLD_SIZE = 0x06, DS_SAMPLING = 0x07, DS_PRETRIGGER = 0x09, DS_FILLER = 0x0A, DS_TRIGGER_TYPE = 0x0B, DS_BAD_CHANNEL = 0x0C,
	DS_NO_CHANNELS = 0x0D, DS_NO_TRIGGERS = 0x0E, DS_CHANNEL_EXISTS = 0x0F, DS_CHANNEL_MISSING = 0x10, DS_BROKEN_LINK = 0x400
};
enum { SC_IDLE = -1, SC_READY = 0, SC_ARMED = 1, SC_RUNNING = 2, SC_VALID = 3 };
enum { TR_RISE = 1, TR_FALL = 2, TR_ABOVE = 3, TR_BELOW = 4 };
enum { PO_EMPTY = 0, PO_ALWAYS = 1, PO_TRIG_AND = 2, PO_TRIG_OR = 3, PO_GATE_AND = 4, PO_GATE_OR = 5 };

#define MAXCH 32
#define MAXTR 16
typedef struct {
	int ridx, size, kind;
	float sample;
} sch;
typedef struct {
	int ridx, type, len, kind;
	uint8_t thr[8];
} strg;
typedef struct {
	sch ch[MAXCH];
	int nch;
	strg tr[MAXTR];
	int ntr;
	int policy;
	float capture, pretrigger;
} scfg;

static struct {
	int registered, state;
	long session, acq_session;
	unsigned gen;
	scfg cfg; /* what is being set up */
	scfg acq; /* what the running or last acquisition used */
	double arm_t, trig_t, end_t, last_eval, win_start;
	float win_len;
} S = {.state = SC_IDLE};

static void scope_caps_locked(int *maxch, int *maxtr, int *base, float *timebase, int *buffer) {
	*maxch = (int)prop_long("scopeMaxChannels", 8);
	*maxtr = (int)prop_long("scopeMaxTriggers", 4);
	*base = (int)prop_long("scopeBaseSampleSize", 1);
	*timebase = (float)prop_double("scopeTimeBase", 0.0001);
	*buffer = (int)prop_long("scopeBufferSize", 16384);
	if (*maxch > MAXCH)
		*maxch = MAXCH;
	if (*maxtr > MAXTR)
		*maxtr = MAXTR;
}

/* the longest capture the buffer holds with these channels */
static float scope_max_capture_locked(const scfg *c) {
	int maxch, maxtr, base, buffer;
	float tb;
	scope_caps_locked(&maxch, &maxtr, &base, &tb, &buffer);
	double rate = 0;
	for (int i = 0; i < c->nch; i++)
		rate += c->ch[i].size / c->ch[i].sample;
	return rate > 0 ? (float)(buffer / rate) : 0.0f;
}

static double as_number(const uint8_t *v, int len, int kind) {
	if (kind == K_FLOAT && len == 4) {
		float f;
		memcpy(&f, v, 4);
		return f;
	}
	if (kind == K_DOUBLE && len == 8) {
		double d;
		memcpy(&d, v, 8);
		return d;
	}
	uint64_t x = 0;
	for (int i = 0; i < len && i < 8; i++)
		x |= (uint64_t)v[i] << (8 * i);
	if (kind == K_UNSIGNED)
		return (double)x;
	if (len < 8 && len > 0 && (x >> (8 * len - 1)) & 1)
		x |= ~0ULL << (8 * len);
	return (double)(int64_t)x;
}

/* the value an index had at time t, from the memory image and its write log */
static void value_at_locked(int index, double t, uint8_t *out, int len) {
	param *p = find_param(index);
	memset(out, 0, len);
	if (p)
		memcpy(out, p->val, p->len < len ? p->len : len);
	long first = D.nlog > WLOG_N ? D.nlog - WLOG_N : 0;
	for (long k = D.nlog - 1; k >= first; k--) {
		wlog *w = &D.log[k % WLOG_N];
		if (w->index != index)
			continue;
		int n = len < 8 ? len : 8;
		if (w->t <= t) {
			memcpy(out, w->newv, n);
			return;
		}
		memcpy(out, w->oldv, n);
	}
}

/* did the acquisition's triggers fire in (from, to]? when: the trigger instant */
static int scope_fired_locked(double from, double to, double *when) {
	const scfg *c = &S.acq;
	if (c->policy == PO_ALWAYS) {
		*when = from;
		return 1;
	}
	int and_ = c->policy == PO_TRIG_AND || c->policy == PO_GATE_AND, any = 0, all = 1;
	double first = to, last = from;
	for (int i = 0; i < c->ntr; i++) {
		const strg *tr = &c->tr[i];
		double thr = as_number(tr->thr, tr->len, tr->kind), at = -1;
		if (tr->type == TR_ABOVE || tr->type == TR_BELOW) {
			uint8_t v[8];
			value_at_locked(tr->ridx, to, v, tr->len);
			double x = as_number(v, tr->len, tr->kind);
			if (tr->type == TR_ABOVE ? x > thr : x < thr)
				at = to;
		} else {
			long start = D.nlog > WLOG_N ? D.nlog - WLOG_N : 0;
			for (long k = start; k < D.nlog && at < 0; k++) {
				wlog *w = &D.log[k % WLOG_N];
				if (w->index != tr->ridx || w->t <= from || w->t > to)
					continue;
				double o = as_number(w->oldv, tr->len, tr->kind), n = as_number(w->newv, tr->len, tr->kind);
				if (tr->type == TR_RISE ? (o <= thr && n > thr) : (o >= thr && n < thr))
					at = w->t;
			}
		}
		if (at >= 0) {
			any = 1;
			first = at < first ? at : first;
			last = at > last ? at : last;
		} else
			all = 0;
	}
	if (and_ ? (c->ntr > 0 && all) : any) {
		*when = and_ ? last : first;
		return 1;
	}
	return 0;
}

/* a float in its shortest form that reads back as the same float */
static void sb_float(sbuf *b, double v) {
	char tmp[32];
	float f = (float)v;
	for (int p = 6; p <= 9; p++) {
		snprintf(tmp, sizeof tmp, "%.*g", p, (double)f);
		if (strtof(tmp, NULL) == f)
			break;
	}
	sb_add(b, tmp);
}

/* the <DigitalScope> document of a configuration, with the acquired samples when data */
static void scope_xml_locked(sbuf *b, const scfg *c, int data) {
	char sig[33] = "";
	if (D.has_sig)
		hex_upper(D.sig, 16, sig);
	sb_add(b, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DigitalScope apilevel=\"1\" timeunit=\"sec\">\n <Configuration>\n");
	sb_printf(b, "  <ParameterSet>%s</ParameterSet>\n", sig);
	if (c->policy != PO_EMPTY) {
		sb_printf(b, "  <Arm><Filler>%d</Filler><Capturetime>", c->policy);
		sb_float(b, c->capture);
		sb_add(b, "</Capturetime><Pretriggertime>");
		sb_float(b, c->pretrigger);
		sb_add(b, "</Pretriggertime></Arm>\n");
	}
	sb_add(b, "  <Triggers>\n");
	for (int i = 0; i < c->ntr; i++) {
		sb_printf(b, "   <Trigger idx=\"%d\"><RemoteIndex>%d</RemoteIndex><Type>%d</Type><Threshold format=\"hex\">", i, c->tr[i].ridx, c->tr[i].type);
		sb_hex(b, c->tr[i].thr, c->tr[i].len);
		sb_add(b, "</Threshold></Trigger>\n");
	}
	sb_add(b, "  </Triggers>\n  <Channels>\n");
	for (int i = 0; i < c->nch; i++) {
		sb_printf(b, "   <Channel idx=\"%d\"><RemoteIndex>%d</RemoteIndex><Sampletime time=\"", i, c->ch[i].ridx);
		sb_float(b, c->ch[i].sample);
		sb_add(b, "\">");
		sb_float(b, c->ch[i].sample);
		sb_add(b, "</Sampletime></Channel>\n");
	}
	sb_add(b, "  </Channels>\n </Configuration>\n");
	if (data) {
		sb_add(b, " <Data format=\"hex\">\n  <Trigger time=\"");
		sb_float(b, c->pretrigger);
		sb_add(b, "\">");
		sb_float(b, c->pretrigger);
		sb_add(b, "</Trigger>\n  <Channels>\n");
		for (int i = 0; i < c->nch; i++) {
			const sch *ch = &c->ch[i];
			long n = (long)floor(S.win_len / ch->sample + 1e-6);
			n = n < 1 ? 1 : (n > 200000 ? 200000 : n);
			sb_printf(b, "   <Channel idx=\"%d\">\n", i);
			for (long k = 0; k < n; k++) {
				uint8_t v[8];
				value_at_locked(ch->ridx, S.win_start + k * (double)ch->sample, v, ch->size);
				sb_add(b, "    <Sample time=\"");
				sb_float(b, k * (double)ch->sample);
				sb_add(b, "\">");
				sb_hex(b, v, ch->size);
				sb_add(b, "</Sample>\n");
			}
			sb_add(b, "   </Channel>\n");
		}
		sb_add(b, "  </Channels>\n </Data>\n");
	}
	sb_add(b, "</DigitalScope>\n");
}

static job *scope_job(job_fn fn, const uint8_t id[16], long session) {
	job *j = job_new(fn, id);
	j->gen = D.gen;
	j->session = session;
	return j;
}

static int scope_alive_locked(job *j) { return j->gen == D.gen && S.registered && (j->session == S.session || j->session == S.acq_session); }

static void job_scope_connection(JNIEnv *env, job *j) {
	pthread_mutex_lock(&g_lock);
	int ok = j->gen == D.gen && S.registered && j->session == S.session;
	pthread_mutex_unlock(&g_lock);
	if (!ok)
		return;
	jvalue a[2];
	a[0].l = jbytes(env, j->id, 16);
	a[1].z = j->i1 ? JNI_TRUE : JNI_FALSE;
	cb_invoke(env, CB_DIGSCOPE, "setConnectionStatus", "([BZ)V", a);
}

static void job_scope_status(JNIEnv *env, job *j) {
	pthread_mutex_lock(&g_lock);
	int ok = scope_alive_locked(j);
	pthread_mutex_unlock(&g_lock);
	if (!ok)
		return;
	jvalue a[3];
	a[0].l = jbytes(env, j->id, 16);
	a[1].i = j->i1;
	a[2].f = j->f1;
	cb_invoke(env, CB_DIGSCOPE, "statusUpdate", "([BIF)V", a);
}

static void job_scope_timing(JNIEnv *env, job *j) {
	pthread_mutex_lock(&g_lock);
	int ok = scope_alive_locked(j);
	pthread_mutex_unlock(&g_lock);
	if (!ok || !g_cls_timing || !g_cls_timing_ch)
		return;
	jmethodID init = (*env)->GetMethodID(env, g_cls_timing, "<init>", "(IF)V");
	jmethodID set_list = (*env)->GetMethodID(env, g_cls_timing, "setChannelsList", "([L" PKG "DigitalScope/DigitalScopeTimingSingleChannel;)V");
	jmethodID ch_init = (*env)->GetMethodID(env, g_cls_timing_ch, "<init>", "(IF)V");
	if (!init || !set_list || !ch_init)
		return;
	jobject est = (*env)->NewObject(env, g_cls_timing, init, (jint)j->nints, (jfloat)j->f1);
	jobjectArray list = (*env)->NewObjectArray(env, j->nints, g_cls_timing_ch, NULL);
	for (int i = 0; est && list && i < j->nints; i++) {
		float sample;
		memcpy(&sample, j->data + i * sizeof(float), sizeof(float));
		jobject ch = (*env)->NewObject(env, g_cls_timing_ch, ch_init, (jint)j->ints[i], (jfloat)sample);
		(*env)->SetObjectArrayElement(env, list, i, ch);
		(*env)->DeleteLocalRef(env, ch);
	}
	if (est && list)
		(*env)->CallVoidMethod(env, est, set_list, list);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		return;
	}
	jvalue a[2];
	a[0].l = jbytes(env, j->id, 16);
	a[1].l = est;
	cb_invoke(env, CB_DIGSCOPE, "setTimingEstimation", "([BL" PKG "DigitalScope/DigitalScopeTimingEstimation;)V", a);
}

/* a download: progress in four steps, then the document */
static void job_scope_stream(JNIEnv *env, job *j) {
	pthread_mutex_lock(&g_lock);
	int ok = scope_alive_locked(j);
	pthread_mutex_unlock(&g_lock);
	if (!ok)
		return;
	jvalue a[3];
	a[0].l = jbytes(env, j->id, 16);
	for (int step = 1; step <= 4; step++) {
		a[1].i = (jint)(j->len * step / 4);
		a[2].i = (jint)j->len;
		cb_invoke(env, CB_DIGSCOPE, "progressUpdate", "([BII)V", a);
		usleep(20000);
	}
	a[1].i = 0;
	a[2].l = jbytes(env, j->data, j->len);
	cb_invoke(env, CB_DIGSCOPE, "setDataStream", "([BI[B)V", a);
}

static void post_scope_status_locked(const uint8_t id[16], int status, float value, int delay) {
	job *j = scope_job(job_scope_status, id, S.acq_session);
	j->i1 = status;
	j->f1 = value;
	post(W_DIGSCOPE, delay, j);
}

static void post_timing_locked(const uint8_t id[16]) {
	job *j = scope_job(job_scope_timing, id, S.session);
	j->nints = S.cfg.nch;
	j->ints = malloc((S.cfg.nch + 1) * sizeof(int));
	j->data = malloc((S.cfg.nch + 1) * sizeof(float));
	for (int i = 0; i < S.cfg.nch; i++) {
		j->ints[i] = S.cfg.ch[i].ridx;
		memcpy(j->data + i * sizeof(float), &S.cfg.ch[i].sample, sizeof(float));
	}
	j->f1 = scope_max_capture_locked(&S.cfg);
	post(W_DIGSCOPE, 20, j);
}

/* the acquisition: waits for the pre-trigger buffer, then for the trigger, then for the capture to end */
static void job_scope_tick(JNIEnv *env, job *j) {
	pthread_mutex_lock(&g_lock);
	if (!(j->gen == D.gen && S.registered && j->session == S.acq_session)) {
		pthread_mutex_unlock(&g_lock);
		return;
	}
	double now = now_s();
	int status = -1;
	float value = 0;
	if (S.state == SC_ARMED) {
		double ready = S.arm_t + S.acq.pretrigger, when;
		if (now >= ready) {
			double from = S.last_eval > ready ? S.last_eval : ready;
			if (scope_fired_locked(from, now, &when)) {
				S.trig_t = when < ready ? ready : when;
				S.end_t = S.trig_t + (S.win_len - S.acq.pretrigger);
				S.state = SC_RUNNING;
				status = SC_RUNNING;
				value = (float)(S.end_t - now);
			}
			S.last_eval = now;
		}
	} else if (S.state == SC_RUNNING && now >= S.end_t) {
		S.state = SC_VALID;
		S.win_start = S.trig_t - S.acq.pretrigger;
		status = SC_VALID;
	}
	int again = S.state == SC_ARMED || S.state == SC_RUNNING;
	job *n = NULL;
	if (again) {
		n = scope_job(job_scope_tick, j->id, j->session);
	}
	pthread_mutex_unlock(&g_lock);
	if (status >= 0) {
		jvalue a[3];
		a[0].l = jbytes(env, j->id, 16);
		a[1].i = status;
		a[2].f = value;
		cb_invoke(env, CB_DIGSCOPE, "statusUpdate", "([BIF)V", a);
	}
	if (n)
		post(W_DIGSCOPE, 20, n);
}

static void scope_device_changed_locked(void) {
	memset(&S.cfg, 0, sizeof S.cfg);
	memset(&S.acq, 0, sizeof S.acq);
	S.registered = 0;
	S.state = SC_IDLE;
	S.session++;
	S.acq_session++;
}

static void scope_reset_locked(void) {
	int was = S.registered;
	memset(&S.cfg, 0, sizeof S.cfg);
	S.state = SC_IDLE;
	S.acq_session++;
	if (was) {
		job *down = scope_job(job_scope_connection, D.id, S.session), *up = scope_job(job_scope_connection, D.id, S.session);
		down->i1 = 0;
		up->i1 = 1;
		post(W_DIGSCOPE, 50, down);
		post(W_DIGSCOPE, 1050, up);
	}
}

/* the common entry: the attached device, registered; 0 or an error code */
static int scope_enter(JNIEnv *env, jbyteArray id, uint8_t rid[16]) {
	if (!enter(env, LIB_SCOPE, id, 0, rid))
		return DS_BROKEN_LINK;
	return DS_OK;
}

static sch *scope_channel_locked(int ridx) {
	for (int i = 0; i < S.cfg.nch; i++)
		if (S.cfg.ch[i].ridx == ridx)
			return &S.cfg.ch[i];
	return NULL;
}

static strg *scope_trigger_locked(int ridx) {
	for (int i = 0; i < S.cfg.ntr; i++)
		if (S.cfg.tr[i].ridx == ridx)
			return &S.cfg.tr[i];
	return NULL;
}

JNIEXPORT jboolean SFN(ProtocolDigScopeWrapper, registerRemote)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	uint8_t rid[16];
	if (scope_enter(env, id, rid))
		return JNI_FALSE;
	pthread_mutex_lock(&g_lock);
	S.registered = 1;
	S.session++;
	job *j = scope_job(job_scope_connection, rid, S.session);
	j->i1 = 1;
	pthread_mutex_unlock(&g_lock);
	/* after the controller has taken the registration in */
	post(W_DIGSCOPE, 100, j);
	return JNI_TRUE;
}

JNIEXPORT void SFN(ProtocolDigScopeWrapper, unregisterRemote)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	uint8_t rid[16];
	if (scope_enter(env, id, rid))
		return;
	pthread_mutex_lock(&g_lock);
	S.registered = 0;
	S.session++;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jboolean SFN(ProtocolDigScopeWrapper, getRemoteSignature)(JNIEnv *env, jobject self, jbyteArray id, jbyteArray out) {
	(void)self;
	uint8_t rid[16], sig[16];
	if (scope_enter(env, id, rid) || !out || (*env)->GetArrayLength(env, out) < 16)
		return JNI_FALSE;
	pthread_mutex_lock(&g_lock);
	int ok = S.registered && D.has_sig;
	memcpy(sig, D.sig, 16);
	pthread_mutex_unlock(&g_lock);
	if (ok)
		(*env)->SetByteArrayRegion(env, out, 0, 16, (const jbyte *)sig);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint SFN(ProtocolDigScopeWrapper, getRemoteCapabilities)(JNIEnv *env, jobject self, jbyteArray id, jobject caps) {
	(void)self;
	uint8_t rid[16];
	int rc = scope_enter(env, id, rid);
	if (rc)
		return rc;
	int maxch, maxtr, base, buffer;
	float tb;
	pthread_mutex_lock(&g_lock);
	int reg = S.registered;
	scope_caps_locked(&maxch, &maxtr, &base, &tb, &buffer);
	pthread_mutex_unlock(&g_lock);
	if (!reg)
		return DS_BROKEN_LINK;
	if (caps) {
		jclass c = (*env)->GetObjectClass(env, caps);
		const char *ints[] = {"setMaxChannels", "setMaxTriggers", "setBaseSampleSize", "setBufferSize"};
		int vals[] = {maxch, maxtr, base, buffer};
		for (int i = 0; i < 4; i++) {
			jmethodID m = (*env)->GetMethodID(env, c, ints[i], "(I)V");
			if (m)
				(*env)->CallVoidMethod(env, caps, m, (jint)vals[i]);
			if ((*env)->ExceptionCheck(env))
				return DS_BAD_STATUS;
		}
		jmethodID m = (*env)->GetMethodID(env, c, "setTimeBase", "(F)V");
		if (m)
			(*env)->CallVoidMethod(env, caps, m, (jfloat)tb);
		if ((*env)->ExceptionCheck(env))
			return DS_BAD_STATUS;
	}
	pthread_mutex_lock(&g_lock);
	if (S.state == SC_IDLE)
		S.state = SC_READY;
	/* the scope tells its state after its capabilities were read */
	post_scope_status_locked(rid, S.state, 0, 50);
	pthread_mutex_unlock(&g_lock);
	return DS_OK;
}

static int scope_set_channel(JNIEnv *env, jbyteArray id, jint ridx, jfloat period, int add) {
	uint8_t rid[16];
	int rc = scope_enter(env, id, rid);
	if (rc)
		return rc;
	pthread_mutex_lock(&g_lock);
	int maxch, maxtr, base, buffer;
	float tb;
	scope_caps_locked(&maxch, &maxtr, &base, &tb, &buffer);
	param *p = find_param(ridx);
	sch *ch = scope_channel_locked(ridx);
	float k = period / tb;
	if (!S.registered)
		rc = DS_BROKEN_LINK;
	else if (S.state != SC_READY)
		rc = DS_BAD_STATUS;
	else if (add && ch)
		rc = DS_CHANNEL_EXISTS;
	else if (!add && !ch)
		rc = DS_CHANNEL_MISSING;
	else if (add && S.cfg.nch >= maxch)
		rc = DS_MAX_CHANNELS;
	else if (!p)
		rc = DS_NO_PARAM;
	else if (p->len < 1 || p->len > 8 || p->kind == K_CHARS)
		rc = DS_BAD_TYPE;
	else if (!(period >= tb * 0.9999f) || k > 65535.0f)
		rc = DS_SAMPLING;
	if (!rc) {
		if (add)
			ch = &S.cfg.ch[S.cfg.nch++];
		ch->ridx = ridx;
		ch->size = p->len;
		ch->kind = p->kind;
		/* sampling times are multiples of the time base */
		float whole = roundf(k);
		ch->sample = fabsf(whole * tb - period) <= period * 1e-4f ? period : ceilf(k) * tb;
		post_timing_locked(rid);
	}
	pthread_mutex_unlock(&g_lock);
	return rc;
}

JNIEXPORT jint SFN(ProtocolDigScopeWrapper, addChannel)(JNIEnv *env, jobject self, jbyteArray id, jint ridx, jfloat period) {
	(void)self;
	return scope_set_channel(env, id, ridx, period, 1);
}

JNIEXPORT jint SFN(ProtocolDigScopeWrapper, modifyChannel)(JNIEnv *env, jobject self, jbyteArray id, jint ridx, jfloat period) {
	(void)self;
	return scope_set_channel(env, id, ridx, period, 0);
}

JNIEXPORT jint SFN(ProtocolDigScopeWrapper, removeChannel)(JNIEnv *env, jobject self, jbyteArray id, jint ridx) {
	(void)self;
	uint8_t rid[16];
	int rc = scope_enter(env, id, rid);
	if (rc)
		return rc;
	pthread_mutex_lock(&g_lock);
	sch *ch = scope_channel_locked(ridx);
	if (!S.registered)
		rc = DS_BROKEN_LINK;
	else if (S.state != SC_READY)
		rc = DS_BAD_STATUS;
	else if (!ch)
		rc = DS_CHANNEL_MISSING;
	else {
		int i = (int)(ch - S.cfg.ch);
		memmove(&S.cfg.ch[i], &S.cfg.ch[i + 1], (S.cfg.nch - i - 1) * sizeof *ch);
		S.cfg.nch--;
		post_timing_locked(rid);
	}
	pthread_mutex_unlock(&g_lock);
	return rc;
}

static int scope_set_trigger(JNIEnv *env, jbyteArray id, jint ridx, jint type, jbyteArray threshold, int add) {
	uint8_t rid[16], thr[8];
	int rc = scope_enter(env, id, rid);
	if (rc)
		return rc;
	jsize tl = threshold ? (*env)->GetArrayLength(env, threshold) : -1;
	if (tl > 0 && tl <= 8)
		(*env)->GetByteArrayRegion(env, threshold, 0, tl, (jbyte *)thr);
	pthread_mutex_lock(&g_lock);
	int maxch, maxtr, base, buffer;
	float tb;
	scope_caps_locked(&maxch, &maxtr, &base, &tb, &buffer);
	param *p = find_param(ridx);
	strg *tr = scope_trigger_locked(ridx);
	if (!S.registered)
		rc = DS_BROKEN_LINK;
	else if (S.state != SC_READY)
		rc = DS_BAD_STATUS;
	else if (!add && !tr)
		rc = DS_BAD_CHANNEL;
	else if (add && !tr && S.cfg.ntr >= maxtr)
		rc = DS_MAX_TRIGGERS;
	else if (type < TR_RISE || type > TR_BELOW)
		rc = DS_TRIGGER_TYPE;
	else if (!p)
		rc = DS_NO_PARAM;
	else if (p->len < 1 || p->len > 8 || p->kind == K_CHARS)
		rc = DS_BAD_TYPE;
	else if (tl != p->len)
		rc = DS_THRESHOLD_SIZE;
	if (!rc) {
		if (!tr)
			tr = &S.cfg.tr[S.cfg.ntr++];
		tr->ridx = ridx;
		tr->type = type;
		tr->len = tl;
		tr->kind = p->kind;
		memcpy(tr->thr, thr, tl);
	}
	pthread_mutex_unlock(&g_lock);
	return rc;
}

JNIEXPORT jint SFN(ProtocolDigScopeWrapper, addTrigger)(JNIEnv *env, jobject self, jbyteArray id, jint ridx, jint type, jbyteArray threshold) {
	(void)self;
	return scope_set_trigger(env, id, ridx, type, threshold, 1);
}

JNIEXPORT jint SFN(ProtocolDigScopeWrapper, modifyTrigger)(JNIEnv *env, jobject self, jbyteArray id, jint ridx, jint type, jbyteArray threshold) {
	(void)self;
	return scope_set_trigger(env, id, ridx, type, threshold, 0);
}

JNIEXPORT jint SFN(ProtocolDigScopeWrapper, removeTrigger)(JNIEnv *env, jobject self, jbyteArray id, jint ridx) {
	(void)self;
	uint8_t rid[16];
	int rc = scope_enter(env, id, rid);
	if (rc)
		return rc;
	pthread_mutex_lock(&g_lock);
	strg *tr = scope_trigger_locked(ridx);
	if (!S.registered)
		rc = DS_BROKEN_LINK;
	else if (S.state != SC_READY)
		rc = DS_BAD_STATUS;
	else if (!tr)
		rc = DS_BAD_CHANNEL;
	else {
		int i = (int)(tr - S.cfg.tr);
		memmove(&S.cfg.tr[i], &S.cfg.tr[i + 1], (S.cfg.ntr - i - 1) * sizeof *tr);
		S.cfg.ntr--;
	}
	pthread_mutex_unlock(&g_lock);
	return rc;
}

JNIEXPORT jint SFN(ProtocolDigScopeWrapper, setScopeParameters)(JNIEnv *env, jobject self, jbyteArray id, jint policy, jfloat capture, jfloat pretrigger) {
	(void)self;
	uint8_t rid[16];
	int rc = scope_enter(env, id, rid);
	if (rc)
		return rc;
	pthread_mutex_lock(&g_lock);
	if (!S.registered)
		rc = DS_BROKEN_LINK;
	else if (S.state != SC_READY)
		rc = DS_BAD_STATUS;
	else if (policy < PO_ALWAYS || policy > PO_GATE_OR)
		rc = DS_FILLER;
	else if (pretrigger < 0 || (capture > 0 && pretrigger > capture))
		rc = DS_PRETRIGGER;
	else {
		S.cfg.policy = policy;
		S.cfg.capture = capture;
		S.cfg.pretrigger = pretrigger;
	}
	pthread_mutex_unlock(&g_lock);
	return rc;
}

JNIEXPORT jint SFN(ProtocolDigScopeWrapper, armTrigger)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	uint8_t rid[16];
	int rc = scope_enter(env, id, rid);
	if (rc)
		return rc;
	pthread_mutex_lock(&g_lock);
	if (!S.registered)
		rc = DS_BROKEN_LINK;
	else if (S.state != SC_READY || S.cfg.policy == PO_EMPTY)
		rc = DS_BAD_STATUS;
	else if (S.cfg.nch == 0)
		rc = DS_NO_CHANNELS;
	else if (S.cfg.policy != PO_ALWAYS && S.cfg.ntr == 0)
		rc = DS_NO_TRIGGERS;
	else {
		float max = scope_max_capture_locked(&S.cfg);
		S.acq = S.cfg;
		S.win_len = (S.acq.capture > 0 && S.acq.capture < max) ? S.acq.capture : max;
		if (S.acq.pretrigger > S.win_len)
			S.acq.pretrigger = S.win_len;
		S.acq_session++;
		S.state = SC_ARMED;
		S.arm_t = now_s();
		S.last_eval = 0;
		post_scope_status_locked(rid, SC_ARMED, 0, 20);
		post(W_DIGSCOPE, 30, scope_job(job_scope_tick, rid, S.acq_session));
	}
	pthread_mutex_unlock(&g_lock);
	return rc;
}

/* clears the configuration (channels, triggers, policy and times); a scope that was armed or holds data goes back to READY */
JNIEXPORT jint SFN(ProtocolDigScopeWrapper, cancel)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	uint8_t rid[16];
	int rc = scope_enter(env, id, rid);
	if (rc)
		return rc;
	pthread_mutex_lock(&g_lock);
	if (!S.registered)
		rc = DS_BROKEN_LINK;
	else {
		memset(&S.cfg, 0, sizeof S.cfg);
		if (S.state == SC_ARMED || S.state == SC_RUNNING || S.state == SC_VALID) {
			S.acq_session++;
			S.state = SC_READY;
			post_scope_status_locked(rid, SC_READY, 0, 50);
		}
	}
	pthread_mutex_unlock(&g_lock);
	return rc;
}

JNIEXPORT jint SFN(ProtocolDigScopeWrapper, getRawConfig)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	uint8_t rid[16];
	int rc = scope_enter(env, id, rid);
	if (rc)
		return rc;
	pthread_mutex_lock(&g_lock);
	if (!S.registered)
		rc = DS_BROKEN_LINK;
	else {
		sbuf b = {0};
		scope_xml_locked(&b, &S.cfg, 0);
		job *j = scope_job(job_scope_stream, rid, S.session);
		j->data = (uint8_t *)b.p;
		j->len = b.n;
		post(W_DIGSCOPE, 50, j);
	}
	pthread_mutex_unlock(&g_lock);
	return rc;
}

JNIEXPORT jint SFN(ProtocolDigScopeWrapper, getRawData)(JNIEnv *env, jobject self, jbyteArray id) {
	(void)self;
	uint8_t rid[16];
	int rc = scope_enter(env, id, rid);
	if (rc)
		return rc;
	pthread_mutex_lock(&g_lock);
	if (!S.registered)
		rc = DS_BROKEN_LINK;
	else if (S.state != SC_VALID)
		rc = DS_BAD_STATUS;
	else {
		sbuf b = {0};
		scope_xml_locked(&b, &S.acq, 1);
		job *j = scope_job(job_scope_stream, rid, S.acq_session);
		j->data = (uint8_t *)b.p;
		j->len = b.n;
		post(W_DIGSCOPE, 50, j);
	}
	pthread_mutex_unlock(&g_lock);
	return rc;
}
