/*
 * funny-native: the effects of the live screen (OverlayView) and of the effect chooser
 * (EffectsActivity). A preview frame comes in as NV21, is converted to ARGB (mirrored left-right
 * for camera 1), the effect is applied, and the result goes into the Bitmap through its own
 * setPixels, so that no NDK header is needed.
 *
 * Effects 0..27 in the order of FunnyCameraLiveActivity.showEffectName: 1..11 move pixels (one
 * coordinate mapping each), 12..27 recolour them (one per-pixel formula each).
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define EFFECT_COUNT 28
#define FIRST_COLOUR_EFFECT 12
#define PI 3.14159265f

/* Working buffers of one screen: the converted frame and the frame with its effect. */
typedef struct {
	jint *source;
	jint *target;
	int capacity; /* pixels that each buffer holds, 0 when freed */
} Buffers;

static Buffers overlayBuffers;
static Buffers chooserBuffers;

static void freeBuffers(Buffers *buffers)
{
	free(buffers->source);
	free(buffers->target);
	buffers->source = NULL;
	buffers->target = NULL;
	buffers->capacity = 0;
}

static void allocateBuffers(Buffers *buffers, int width, int height)
{
	freeBuffers(buffers);
	if (width <= 0 || height <= 0) return;
	buffers->source = malloc(sizeof(jint) * width * height);
	buffers->target = malloc(sizeof(jint) * width * height);
	if (buffers->source == NULL || buffers->target == NULL) freeBuffers(buffers);
	else buffers->capacity = width * height;
}

static int clamp(int value, int low, int high)
{
	return value < low ? low : (value > high ? high : value);
}

static jint argb(int r, int g, int b)
{
	return (jint) (0xff000000u | (clamp(r, 0, 255) << 16) | (clamp(g, 0, 255) << 8) | clamp(b, 0, 255));
}

#define RED(p) (((p) >> 16) & 0xff)
#define GREEN(p) (((p) >> 8) & 0xff)
#define BLUE(p) ((p) & 0xff)

static int luminance(jint p)
{
	return (77 * RED(p) + 150 * GREEN(p) + 29 * BLUE(p)) >> 8;
}

/*
 * Converts the NV21 frame (a width x height Y plane, then V and U interleaved for each 2x2 block)
 * into buffers->source. Returns 0, leaving the frame undrawn, when the buffers are freed, smaller
 * than the frame, or the data is too short for it.
 */
static int convertFrame(JNIEnv *env, jbyteArray data, Buffers *buffers, int width, int height, int mirror)
{
	int chromaWidth = (width + 1) / 2, chromaHeight = (height + 1) / 2;
	if (data == NULL || width <= 0 || height <= 0 || buffers->capacity < width * height) return 0;
	if ((*env)->GetArrayLength(env, data) < width * height + 2 * chromaWidth * chromaHeight) return 0;

	jbyte *frame = (*env)->GetByteArrayElements(env, data, NULL);
	if (frame == NULL) return 0;
	const unsigned char *luma = (const unsigned char *) frame;
	const unsigned char *chroma = luma + width * height;
	for (int y = 0; y < height; y++) {
		jint *row = buffers->source + y * width;
		for (int x = 0; x < width; x++) {
			const unsigned char *vu = chroma + (y / 2) * 2 * chromaWidth + (x / 2) * 2;
			int c = 298 * (luma[y * width + x] - 16) + 128, v = vu[0] - 128, u = vu[1] - 128;
			row[mirror ? width - 1 - x : x] =
					argb((c + 409 * v) >> 8, (c - 100 * u - 208 * v) >> 8, (c + 516 * u) >> 8);
		}
	}
	(*env)->ReleaseByteArrayElements(env, data, frame, JNI_ABORT);
	return 1;
}

/* The pixel of the source frame that a geometry effect shows at (x, y). */
static int mappedPixel(int effect, int x, int y, int width, int height)
{
	if (effect == 7 && 2 * x >= width) x = width - 1 - x;      /* vertical mirror */
	if (effect == 8 && 2 * y >= height) y = height - 1 - y;    /* horizontal mirror */
	if (effect == 7 || effect == 8) return y * width + x;

	float cx = width / 2.0f, cy = height / 2.0f, unit = fminf(cx, cy);
	float nx = (x + 0.5f - cx) / unit, ny = (y + 0.5f - cy) / unit, r = hypotf(nx, ny);
	float ax = fabsf(x + 0.5f - cx) / cx, square = fmaxf(fabsf(nx), fabsf(ny));
	float scaleX = 1, scaleY = 1, angle = 0;
	switch (effect) {
	case 1: /* tunnel: the disc of radius 0.5 as it is, its rim stretched outwards */
		if (r > 0.5f) scaleX = scaleY = 0.5f / r;
		break;
	case 2: /* pinch: shown from sqrt(r), pulled in towards the centre */
		if (r > 0 && r < 1) scaleX = scaleY = 1 / sqrtf(r);
		break;
	case 3: /* square: shown from d * d, d measured in square rings */
		if (square < 1) scaleX = scaleY = square;
		break;
	case 4: /* bulge: shown from r * r, the centre magnified */
		if (r < 1) scaleX = scaleY = r;
		break;
	case 5: /* squeeze: the middle columns shown from sqrt(ax) */
		if (ax > 0 && ax < 1) scaleX = 1 / sqrtf(ax);
		break;
	case 6: /* stretch: the middle columns shown from ax * ax */
		if (ax < 1) scaleX = ax;
		break;
	case 9: /* twirl: turned by up to 2.5 radians at the centre */
		if (r < 1) angle = 2.5f * (1 - r) * (1 - r);
		break;
	case 10: { /* fisheye over the whole frame, radius measured to the corner */
		float d = r * unit / hypotf(cx, cy);
		if (d > 0 && d < 1) scaleX = scaleY = (d + 1 - sqrtf(1 - d * d)) / (2 * d);
		break;
	}
	case 11: /* pear: 0.55 of the width at the top, 1.3 at the bottom */
		scaleX = 1 / (0.55f + 0.75f * (y + 0.5f) * (y + 0.5f) / ((float) height * height));
		break;
	}
	nx *= scaleX;
	ny *= scaleY;
	float sx = cx + (nx * cosf(angle) - ny * sinf(angle)) * unit;
	float sy = cy + (nx * sinf(angle) + ny * cosf(angle)) * unit;
	return clamp((int) floorf(sy), 0, height - 1) * width + clamp((int) floorf(sx), 0, width - 1);
}

/* Edge strength at (x, y), 0..255, from the luminance of the four neighbours. */
static int edgeStrength(const jint *source, int x, int y, int width, int height)
{
	int left = luminance(source[y * width + clamp(x - 1, 0, width - 1)]);
	int right = luminance(source[y * width + clamp(x + 1, 0, width - 1)]);
	int up = luminance(source[clamp(y - 1, 0, height - 1) * width + x]);
	int down = luminance(source[clamp(y + 1, 0, height - 1) * width + x]);
	return clamp(2 * (abs(right - left) + abs(down - up)), 0, 255);
}

static int crossCurve(int value, float contrast)
{
	return (int) (128 + (value - 128) * contrast);
}

/* The colour that a colour effect gives the pixel at (x, y). */
static jint colouredPixel(int effect, const jint *source, int x, int y, int width, int height)
{
	jint p = source[y * width + x];
	int r = RED(p), g = GREEN(p), b = BLUE(p), l = luminance(p), e;
	switch (effect) {
	case 12: { /* ageing: faded brown, darker towards the edges */
		float dx = (x + 0.5f) / width - 0.5f, dy = (y + 0.5f) / height - 0.5f;
		float shade = 1 - 1.6f * (dx * dx + dy * dy);
		return argb((int) ((60 + l * 0.65f) * shade), (int) ((45 + l * 0.55f) * shade), (int) ((30 + l * 0.4f) * shade));
	}
	case 13: { /* broken camera: red and blue shifted apart */
		int shift = width / 32 + 1;
		return argb(RED(source[y * width + clamp(x - shift, 0, width - 1)]), g,
				BLUE(source[y * width + clamp(x + shift, 0, width - 1)]));
	}
	case 14: return argb(0, l, 0);                                     /* matrix */
	case 15: e = edgeStrength(source, x, y, width, height);            /* edge colour */
		return argb(r * e / 255, g * e / 255, b * e / 255);
	case 16: e = edgeStrength(source, x, y, width, height);            /* edges */
		return argb(e, e, e);
	case 17: return argb(255 - r, 255 - g, 255 - b);                   /* invert */
	case 18: return argb(l, l, l);                                     /* greyscale */
	case 19: return argb((int) (0.393f * r + 0.769f * g + 0.189f * b), /* sepia */
			(int) (0.349f * r + 0.686f * g + 0.168f * b), (int) (0.272f * r + 0.534f * g + 0.131f * b));
	case 20: return l < 128 ? argb(2 * l, 0, 255 - 2 * l) : argb(255, 2 * (l - 128), 0); /* thermal */
	case 21: return argb(255 - l, 255 - l, 255 - l);                   /* x-ray */
	case 22: return argb(crossCurve(r, 1.4f), crossCurve(g, 1.15f), b / 2 + 64); /* cross process */
	case 23: e = (int) (127.5f - 127.5f * cosf(3 * PI * l / 255));    /* chrome */
		return argb(e, e, e);
	case 24: e = edgeStrength(source, x, y, width, height);            /* edge colour II */
		return argb(255 - (255 - r) * e / 255, 255 - (255 - g) * e / 255, 255 - (255 - b) * e / 255);
	case 25: return 2 * x < width ? p : argb(l, l, l);                 /* fifty-fifty */
	case 26: return argb(g, r, b);                                     /* hulk */
	case 27: return argb((7 * r + 3 * 200) / 10, (7 * g + 3 * 160) / 10, (7 * b + 3 * 220) / 10); /* lilac */
	}
	return p;
}

static void applyToFrame(int effect, const jint *source, jint *target, int width, int height)
{
	for (int y = 0; y < height; y++) {
		for (int x = 0; x < width; x++) {
			if (effect <= 0 || effect >= EFFECT_COUNT) target[y * width + x] = source[y * width + x];
			else if (effect < FIRST_COLOUR_EFFECT) target[y * width + x] = source[mappedPixel(effect, x, y, width, height)];
			else target[y * width + x] = colouredPixel(effect, source, x, y, width, height);
		}
	}
}

/* Writes the effect into the bitmap through Bitmap.setPixels, with pixels as the go-between. */
static void drawEffect(JNIEnv *env, Buffers *buffers, int effect, jobject bitmap, jintArray pixels, int width, int height)
{
	if (bitmap == NULL || (*env)->ExceptionCheck(env)) return;
	applyToFrame(effect, buffers->source, buffers->target, width, height);
	(*env)->SetIntArrayRegion(env, pixels, 0, width * height, buffers->target);
	jmethodID setPixels = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "setPixels", "([IIIIIII)V");
	if (setPixels != NULL) (*env)->CallVoidMethod(env, bitmap, setPixels, pixels, 0, width, 0, 0, width, height);
}

JNIEXPORT void JNICALL Java_com_norlero_funnycamera_OverlayView_initNativeResources(JNIEnv *env, jobject view, jint width, jint height)
{
	allocateBuffers(&overlayBuffers, width, height);
}

JNIEXPORT void JNICALL Java_com_norlero_funnycamera_OverlayView_freeNativeResources(JNIEnv *env, jobject view, jint height)
{
	freeBuffers(&overlayBuffers);
}

JNIEXPORT void JNICALL Java_com_norlero_funnycamera_OverlayView_applyEffect(JNIEnv *env, jobject view,
		jbyteArray data, jobject bitmap, jint width, jint height, jint selectedCamera, jint effectIndex)
{
	if (!convertFrame(env, data, &overlayBuffers, width, height, selectedCamera == 1)) return;
	jintArray pixels = (*env)->NewIntArray(env, width * height);
	if (pixels == NULL) return;
	drawEffect(env, &overlayBuffers, effectIndex, bitmap, pixels, width, height);
	(*env)->DeleteLocalRef(env, pixels);
}

JNIEXPORT void JNICALL Java_com_norlero_funnycamera_EffectsActivity_initDimensions(JNIEnv *env, jobject activity, jint width, jint height)
{
	allocateBuffers(&chooserBuffers, width, height);
}

/* Tile k of the page shows effect 4 * page + k, the index that chooseEffect stores. */
JNIEXPORT void JNICALL Java_com_norlero_funnycamera_EffectsActivity_applyEffect(JNIEnv *env, jobject activity,
		jbyteArray frame, jobject bmp1, jobject bmp2, jobject bmp3, jobject bmp4,
		jint width, jint height, jint mode, jint page)
{
	jobject tiles[4] = { bmp1, bmp2, bmp3, bmp4 };
	if (!convertFrame(env, frame, &chooserBuffers, width, height, mode == 1)) return;
	jintArray pixels = (*env)->NewIntArray(env, width * height);
	if (pixels == NULL) return;
	for (int k = 0; k < 4; k++) drawEffect(env, &chooserBuffers, 4 * page + k, tiles[k], pixels, width, height);
	(*env)->DeleteLocalRef(env, pixels);
}
