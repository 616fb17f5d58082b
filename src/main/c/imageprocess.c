/*
 * Native side of com.torrolin.logomaker.JniUtils (library "imageprocess").
 *
 * Every split copy on the canvas is the first copy turned about the canvas centre, so most of
 * these methods are rotations. The Context argument that each method receives is never used.
 * Matrix and Path are reached only through their Java methods, never through their fields.
 *
 * The Java parameter names in JniUtils do not match the meanings; the comments below give the
 * arguments in the order the callers pass them.
 */
#include <jni.h>
#include <math.h>

/* Matrix.setRotate treats a sine or cosine this small as 0, so 90 degrees gives exact values. */
#define NEARLY_ZERO (1.0 / 4096.0)

/* M_PI is not part of standard C, so the value is spelled out. */
#define PI 3.14159265358979323846

/*
 * Angle in degrees of copy i out of n: each copy is turned 360 / n degrees further back than the
 * one before, so with 4 copies copy 1 is at -90. With n of 0 or less every copy stays at 0.
 */
static float split_angle(float i, float n) {
    if (n <= 0) {
        return 0.0f;
    }
    return -(360.0f / n) * i;
}

/* Sine and cosine of deg degrees, each snapped to 0 when it is nearly 0. */
static void sin_cos(float deg, double *s, double *c) {
    double rad = deg * PI / 180.0;
    *s = sin(rad);
    *c = cos(rad);
    if (fabs(*s) <= NEARLY_ZERO) {
        *s = 0.0;
    }
    if (fabs(*c) <= NEARLY_ZERO) {
        *c = 0.0;
    }
}

/*
 * Turns (x, y) by deg degrees about (px, py), y pointing down as on the canvas:
 * x' = px + dx cos - dy sin, y' = py + dx sin + dy cos.
 */
static void rotate_point(float x, float y, float px, float py, float deg, float out[2]) {
    double s, c;
    double dx = x - px;
    double dy = y - py;
    sin_cos(deg, &s, &c);
    out[0] = (float) (px + dx * c - dy * s);
    out[1] = (float) (py + dx * s + dy * c);
}

/* Returns a new Java float[2] holding values. */
static jfloatArray new_pair(JNIEnv *env, const float values[2]) {
    jfloatArray result = (*env)->NewFloatArray(env, 2);
    if (result != NULL) {
        (*env)->SetFloatArrayRegion(env, result, 0, 2, values);
    }
    return result;
}

/*
 * Fits a srcW x srcH box into boxW x boxH keeping its aspect ratio, in whole pixels, as
 * MediaUtils.resizeBitmap2 does. It enlarges as well as shrinks: 400 x 200 into 100 x 100 gives
 * 100 x 50. A source of 0 or less, or a box that neither side fits, keeps the source size.
 */
static void fit_box(float srcW, float srcH, float boxW, float boxH, float out[2]) {
    out[0] = srcW;
    out[1] = srcH;
    if (srcW <= 0 || srcH <= 0) {
        return;
    }
    float ratio = srcW / srcH;
    float heightForWidth = boxW / ratio;
    float widthForHeight = ratio * boxH;
    if (heightForWidth <= boxH) {
        out[0] = (int) boxW;
        out[1] = (int) heightForWidth;
    } else if (widthForHeight <= boxW) {
        out[0] = (int) widthForHeight;
        out[1] = (int) boxH;
    }
}

/*
 * Watermark size for ImageUtils.mergelogo. Arguments: logo width and height, then background
 * width and height. The logo is fitted into a third of the background each way, but never
 * enlarged, and keeps at least 1 pixel a side, so it always lies within the background at the
 * bottom right. For example, a 600 x 150 logo on 1080 x 1080 is drawn 360 x 90.
 */
JNIEXPORT jfloatArray JNICALL
Java_com_torrolin_logomaker_JniUtils_getResizedLogoDimensJNI(JNIEnv *env, jclass clazz,
                                                            jobject context, jfloat logoW,
                                                            jfloat logoH, jfloat bgW, jfloat bgH) {
    float size[2] = {logoW, logoH};
    float boxW = (int) (bgW / 3);
    float boxH = (int) (bgH / 3);
    if (logoW > boxW || logoH > boxH) {
        fit_box(logoW, logoH, boxW, boxH, size);
    }
    if (size[0] < 1) {
        size[0] = 1;
    }
    if (size[1] < 1) {
        size[1] = 1;
    }
    return new_pair(env, size);
}

/*
 * Aspect fit for ImageUtils.resizeDimens. Arguments: source width and height, then the box width
 * and height. Returns {width, height} in whole pixels (see fit_box).
 */
JNIEXPORT jfloatArray JNICALL
Java_com_torrolin_logomaker_JniUtils_getResizeDimensJNI(JNIEnv *env, jclass clazz,
                                                       jobject context, jfloat srcW, jfloat srcH,
                                                       jfloat boxW, jfloat boxH) {
    float size[2];
    fit_box(srcW, srcH, boxW, boxH, size);
    return new_pair(env, size);
}

/*
 * Corner of a rotated rectangle (DrawingView.drawRotatedRect). Arguments: the point x and y, the
 * pivot x and y, then the angle in degrees. With the pivot at (200, 150), (100, 100) turned 90
 * degrees lands on (250, 50).
 */
JNIEXPORT jfloatArray JNICALL
Java_com_torrolin_logomaker_JniUtils_rotatePointsJNI(JNIEnv *env, jclass clazz, jobject context,
                                                    jfloat x, jfloat y, jfloat px, jfloat py,
                                                    jfloat deg) {
    float point[2];
    rotate_point(x, y, px, py, deg, point);
    return new_pair(env, point);
}

/*
 * End of a split guide line (DrawingView.onDraw). Arguments: the point x and y, the copy index
 * i (1..n), the number of copies n, then the canvas width and height. The point is turned by the
 * copy's angle about the canvas centre, whose coordinates are the integer halves of the size, as
 * in SplitBrushView.mapPoints. With n of 4, copy 1 turns (150, -424) on a 300 x 300 canvas to
 * (-424, 150).
 */
JNIEXPORT jfloatArray JNICALL
Java_com_torrolin_logomaker_JniUtils_mapPointsJNI(JNIEnv *env, jclass clazz, jobject context,
                                                 jfloat x, jfloat y, jint i, jint n,
                                                 jint width, jint height) {
    float point[2];
    rotate_point(x, y, width / 2, height / 2, split_angle(i, n), point);
    return new_pair(env, point);
}

/*
 * Fills m with the placement of one copy of a sticker or text bitmap: the bitmap is centred on
 * (cx, cy), the copy's centre that the caller has already turned, and rotated by the layer's
 * rotation plus the copy's angle. m = translate(cx, cy) * rotate(angle) * translate(-bw/2, -bh/2),
 * written with Matrix.setValues, so whatever m held before is replaced. There is no scale, since
 * the bitmaps already have the layer's size.
 */
static void map_copy(JNIEnv *env, jobject m, jobject info, float bw, float bh, float cx, float cy,
                     float i, float n) {
    jclass infoClass = (*env)->GetObjectClass(env, info);
    jmethodID getRotation = (*env)->GetMethodID(env, infoClass, "getROTATION", "()F");
    if (getRotation == NULL) {
        return;
    }
    float rotation = (*env)->CallFloatMethod(env, info, getRotation);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }

    double s, c;
    sin_cos(rotation + split_angle(i, n), &s, &c);
    float values[9] = {
        (float) c, (float) -s, (float) (cx - (c * bw / 2 - s * bh / 2)),
        (float) s, (float) c, (float) (cy - (s * bw / 2 + c * bh / 2)),
        0.0f, 0.0f, 1.0f
    };

    jfloatArray array = (*env)->NewFloatArray(env, 9);
    if (array == NULL) {
        return;
    }
    (*env)->SetFloatArrayRegion(env, array, 0, 9, values);
    jclass matrixClass = (*env)->FindClass(env, "android/graphics/Matrix");
    if (matrixClass == NULL) {
        return;
    }
    jmethodID setValues = (*env)->GetMethodID(env, matrixClass, "setValues", "([F)V");
    if (setValues == NULL) {
        return;
    }
    (*env)->CallVoidMethod(env, m, setValues, array);
}

/*
 * StickerView's copy placement. Arguments: the Matrix to fill, the ComponentInfo (only
 * getROTATION is read), the bitmap width and height, the copy's centre x and y, then the copy
 * index and the number of copies as floats. With ROTATION 30, copy 1 of 4 is turned -60 degrees.
 */
JNIEXPORT void JNICALL
Java_com_torrolin_logomaker_JniUtils_stickerMappingJNI(JNIEnv *env, jclass clazz, jobject context,
                                                      jobject m, jobject component, jfloat bw,
                                                      jfloat bh, jfloat cx, jfloat cy, jfloat i,
                                                      jfloat n) {
    map_copy(env, m, component, bw, bh, cx, cy, i, n);
}

/* TextStickerView's copy placement: the same as stickerMappingJNI, with a TextInfo. */
JNIEXPORT void JNICALL
Java_com_torrolin_logomaker_JniUtils_textMappingJNI(JNIEnv *env, jclass clazz, jobject context,
                                                   jobject m, jobject info, jfloat bw, jfloat bh,
                                                   jfloat cx, jfloat cy, jfloat i, jfloat n) {
    map_copy(env, m, info, bw, bh, cx, cy, i, n);
}

/*
 * One split copy of a stroke (DrawingView). Arguments: the Path, the copy index i (1..n), the
 * number of copies n, then the canvas width and height. The path itself is turned by the copy's
 * angle about the canvas centre (integer halves, as SplitBrushView.rotatePath) and returned, so
 * callers pass a copy. A null path returns null; with n of 0 or less the path is left as it is.
 */
JNIEXPORT jobject JNICALL
Java_com_torrolin_logomaker_JniUtils_rotatePathJNI(JNIEnv *env, jclass clazz, jobject context,
                                                  jobject path, jint i, jint n, jint width,
                                                  jint height) {
    if (path == NULL || n <= 0) {
        return path;
    }
    jclass matrixClass = (*env)->FindClass(env, "android/graphics/Matrix");
    if (matrixClass == NULL) {
        return NULL;
    }
    jmethodID init = (*env)->GetMethodID(env, matrixClass, "<init>", "()V");
    jmethodID postRotate = (*env)->GetMethodID(env, matrixClass, "postRotate", "(FFF)Z");
    if (init == NULL || postRotate == NULL) {
        return NULL;
    }
    jobject matrix = (*env)->NewObject(env, matrixClass, init);
    if (matrix == NULL) {
        return NULL;
    }
    (*env)->CallBooleanMethod(env, matrix, postRotate, split_angle(i, n),
                              (jfloat) (width / 2), (jfloat) (height / 2));
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }

    jclass pathClass = (*env)->FindClass(env, "android/graphics/Path");
    if (pathClass == NULL) {
        return NULL;
    }
    jmethodID transform = (*env)->GetMethodID(env, pathClass, "transform",
                                              "(Landroid/graphics/Matrix;)V");
    if (transform == NULL) {
        return NULL;
    }
    (*env)->CallVoidMethod(env, path, transform, matrix);
    return path;
}
