/*
 * The three formats that AspectRatio values are reduced to.
 */
package app.deeplink2

enum class ScreenFormat {
    FORMAT_16_9,
    FORMAT_2_3,
    FORMAT_1_1
}
