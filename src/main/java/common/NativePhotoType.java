/*
 * Names the two outcomes NativeModule_Photo picks between after an image is chosen.
 */
package common;

enum NativePhotoType {
    saveCache, showPhotoPicker
}
