/*
 * Maps small integer keys to strings stored as hex literals, passing each literal to decodeString
 * and returning its result. Callers use only getKeyedString. The object holds no state that
 * changes between calls, so keys can be requested in any order and as often as needed.
 */
package app.strings2

import android.annotation.SuppressLint

import app.crypto.KeyMaterial

import org.slf4j.LoggerFactory

/**
 * Being a Kotlin object, the table is one shared instance, created on first access.
 */
object StringTable : KeyMaterial() {
    private val logger = LoggerFactory.getLogger(StringTable::class.java)

    /**
     * Returns the decoded string for the given key, or an empty string if the key is unknown or decoding fails.
     */
    @SuppressLint("SwitchIntDef")
    fun getKeyedString(key: Int): String = try {
        // Valid keys run from 0 to 16. Any other value, such as -1 or 17, reaches the else branch,
        // whose exception is caught below, so the call returns an empty string. A decodeString
        // failure gives the same empty result, so callers cannot tell an unknown key from a failed
        // decode.
        when (key) {
            // The test is on a fixed literal that does not end in ".dev", so key 0 always takes
            // the second literal, on the else branch.
            0 -> if ("com.example.player".endsWith(".dev"))
                decodeString("09EA0A76F55C8F85CE09BFB80C5691E34403CCB5A663A80BBBD2DBF8D40DAF34") else
                decodeString("87B349D3350C98B1BEBC2F214DE8CE97290E575F11BD8769A4F680BB789286BF")
            // Each key from 1 onward maps to exactly one literal, with no condition.
            1 -> decodeString("458B385640EE6782DA8D38227B63DB4A1BB5CE4D4C")
            2 -> decodeString("6C0BF20EB15237C54C752F84746EE46BA1F772DC5EE732FF")
            3 -> decodeString("217DC1216EBBD592C963641ABB1B9F45BB3F4FA37071EDB9")
            4 -> decodeString("789C233DD59F6012238ED28A5BDDA331C6ED34C5B85913AF709C91D8530ADD13EC1F74FEA7424D72DDEC682FFCD2092B58AEE8BCB0")
            5 -> decodeString("CFC2B8BD6FB7B470723A47A3126C305986D83C7ED8A7C7BC77E8448DCB55BC6275EFE23493475C551D13DD94668932ABD76EB77D2395521640CBAF86A83B5DB3E7FAE276E6FB8017171EB113959E66E0669E6C6AC74374C209B645C137CF05D0BA8C22845C44225A44DC2249CB0B6F")
            6 -> decodeString("DC1BE918CFFFA248207132B4302BD7325F4B0600B48A7C57287B70DD94EC929AADB4B20046C9858B8033C410504480DCD01773FF165AC8393CF9039B09557C3BAB3D62D5D760A99F9590")
            7 -> decodeString("82B2FAB827DC0ED5F019C3C1CC6B27BA533C34A72AD3E1093F389F3E679BFE0627")
            8 -> decodeString("ABC412972E64D6B273B210705C9A7099651DCE")
            9 -> decodeString("E1D59FA7D89EDF0C186CE934128B0D4DFC8D90C4C115")
            10 -> decodeString("7DAE89C365C72A35C29944DA15D33975B8B60040A084811C7579D4B396EA")
            11 -> decodeString("4243FF4A9D8B941E9D915265673074E849AF0D5EDE48CE62F6127921")
            12 -> decodeString("EB2ED37770B7C018065CAF144495F7BF1F5D74E58AC6A910D500332DF1596DF5F2EB61628FDFB6701245119A088E6BD5")
            13 -> decodeString("DEB6511118A9606B31092FC4500D1B39ADA54485B94A36")
            14 -> decodeString("66EF4C40EE92C0A0DB0BA153FC55C34616B37200B7A45D79EF31C9B5F1D2BDD8627F5F9162CCA11334EDDCA1401129ABDC4768DC216375FE4DCD28")
            15 -> decodeString("F9201B4FC1341A47D8B71ED532D7941CC45E5C9B7D24FB5C63D2CA372EA851860C13A94ED02134C7985109D1B17C2040DC1B92D64EA47998795A3FA71E25B4381C708F4A108F62760DBC3393F42A50224C3464")
            16 -> decodeString("2FB473CFFE56296BC0776A86DA22172BE4DD7BEAD889DB4B5B6BA6E204113642A95186C1D832ADA192F67E67")
            else -> {
                throw IllegalArgumentException()
            }
        }
    } catch (ex: Exception) {
        ""
    }

}
