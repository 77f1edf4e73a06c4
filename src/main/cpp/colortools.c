/*
 * colortools-lib: the native part of CollageProvider.
 *
 * convertMaskColor turns the pixels of a collage mask region into the alpha bytes of one hole:
 * 0xFF where a pixel's colour lies within `sensitivity` (CIEDE2000 colour difference, the measure
 * of CollageProvider.calculateDeltaE) of the hole colour, 0 elsewhere. One byte per pixel, in the
 * order of the pixels, as an ALPHA_8 bitmap takes them.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

static double pivot_rgb(double c)
{
	return (c > 0.04045) ? pow((c + 0.055) / 1.055, 2.4) : c / 12.92;
}

static double pivot_xyz(double t)
{
	return (t > 216.0 / 24389.0) ? cbrt(t) : (24389.0 / 27.0 * t + 16.0) / 116.0;
}

/* sRGB (the alpha byte is ignored) to CIE L*a*b* under D65 */
static void argb_to_lab(jint argb, double lab[3])
{
	const double r = pivot_rgb(((argb >> 16) & 0xFF) / 255.0);
	const double g = pivot_rgb(((argb >> 8) & 0xFF) / 255.0);
	const double b = pivot_rgb((argb & 0xFF) / 255.0);

	const double fx = pivot_xyz((0.4124564 * r + 0.3575761 * g + 0.1804375 * b) / 0.95047);
	const double fy = pivot_xyz(0.2126729 * r + 0.7151522 * g + 0.0721750 * b);
	const double fz = pivot_xyz((0.0193339 * r + 0.1191920 * g + 0.9503041 * b) / 1.08883);

	lab[0] = 116.0 * fy - 16.0;
	lab[1] = 500.0 * (fx - fy);
	lab[2] = 200.0 * (fy - fz);
}

/* the same formula as CollageProvider.calculateDeltaE */
static double delta_e(const double p[3], const double q[3])
{
	const double l1 = p[0], a1 = p[1], b1 = p[2], l2 = q[0], a2 = q[1], b2 = q[2];
	const double pi = M_PI;

	const double lBar = (l1 + l2) / 2;
	double c1 = sqrt(a1 * a1 + b1 * b1);
	double c2 = sqrt(a2 * a2 + b2 * b2);
	const double cBar = (c1 + c2) / 2;

	const double g = (1 - sqrt(pow(cBar, 7) / (pow(cBar, 7) + pow(25, 7)))) / 2;

	const double a1p = a1 * (1 + g);
	const double a2p = a2 * (1 + g);

	c1 = sqrt(a1p * a1p + b1 * b1);
	c2 = sqrt(a2p * a2p + b2 * b2);
	const double cBarPrime = (c1 + c2) / 2;

	const double h1 = atan2(b1, a1p) + (atan2(b1, a1p) < 0 ? 2.0 * pi : 0);
	const double h2 = atan2(b2, a2p) + (atan2(b2, a2p) < 0 ? 2.0 * pi : 0);

	const double hBar = ((fabs(h1 - h2) > pi) ? (h1 + h2 + 2.0 * pi) : (h1 + h2)) / 2;

	const double t = 1 - 0.17 * cos(hBar - pi / 6) + 0.24 * cos(2 * hBar) + 0.32 * cos(3 * hBar + pi / 30) - 0.20 * cos(4 * hBar - 63.0 * pi / 180.0);

	const double dh = (fabs(h1 - h2) <= pi) ? (h2 - h1) : ((h2 <= h1) ? (h2 - h1 + 2.0 * pi) : (h2 - h1 - 2.0 * pi));

	const double dL = l2 - l1;
	const double dC = c2 - c1;
	const double dH = 2 * sqrt(c1 * c2) * sin(dh / 2.0);

	const double sL = 1 + 0.015 * (lBar - 50) * (lBar - 50) / sqrt(20 + (lBar - 50) * (lBar - 50));
	const double sC = 1 + 0.045 * cBarPrime;
	const double sH = 1 + 0.015 * cBarPrime * t;

	const double e = (hBar * 180.0 / pi - 275.0) / 25.0;
	const double rt = -2 * sqrt(pow(cBarPrime, 7) / (pow(cBarPrime, 7) + pow(25, 7))) * sin(pi / 3.0 * exp(-(e * e)));

	return sqrt(dL / sL * (dL / sL) + dC / sC * (dC / sC) + dH / sH * (dH / sH) + rt * dC / sC * dH / sH);
}

JNIEXPORT jbyteArray JNICALL
Java_com_caltefen_photoeditor_1core_collage_CollageProvider_convertMaskColor(JNIEnv *env, jclass cls,
		jintArray aMask, jint aColor, jfloat aSensitivity)
{
	const jsize length = (*env)->GetArrayLength(env, aMask);
	jbyteArray result = (*env)->NewByteArray(env, length);
	if (result == NULL || length == 0)
		return result;

	jint *pixels = (*env)->GetIntArrayElements(env, aMask, NULL);
	jbyte *alpha = malloc((size_t) length);
	if (pixels == NULL || alpha == NULL)
	{
		free(alpha);
		if (pixels != NULL)
			(*env)->ReleaseIntArrayElements(env, aMask, pixels, JNI_ABORT);
		return NULL;
	}

	double holeLab[3], pixelLab[3];
	argb_to_lab(aColor, holeLab);

	/* masks are mostly runs of one colour: the last answer is reused for the same pixel */
	jint last = 0;
	jbyte lastAlpha = 0;
	for (jsize i = 0; i < length; i++)
	{
		const jint pixel = pixels[i] & 0x00FFFFFF;
		if (i == 0 || pixel != last)
		{
			argb_to_lab(pixel, pixelLab);
			lastAlpha = (delta_e(holeLab, pixelLab) <= aSensitivity) ? (jbyte) 0xFF : 0;
			last = pixel;
		}
		alpha[i] = lastAlpha;
	}

	(*env)->SetByteArrayRegion(env, result, 0, length, alpha);
	(*env)->ReleaseIntArrayElements(env, aMask, pixels, JNI_ABORT);
	free(alpha);
	return result;
}
