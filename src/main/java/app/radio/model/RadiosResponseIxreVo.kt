package app.radio.model

import nc.c

/*** Radios response. */
data class RadiosResponseIxreVo(@field:c("radios") val radios: List<RadioIxreVo>? = null) {
    /**
     * A null list prints as radios=null, unlike an empty list's [].
     */
    override fun toString(): String {
        return "DaltevelRadiosResponseIxreVo(radios=" + radios + ")"
    }
}
