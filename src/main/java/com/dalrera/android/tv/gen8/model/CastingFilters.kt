package com.dalrera.android.tv.gen8.model

/**
 * Filters a list of Casting by ACTOR role
 */
fun List<Casting>.filterActors(): List<Casting> {
    // Returns a new list in the original order. It is empty when no entry has the ACTOR role.
    return this.filter { it.role == Casting.Role2.ACTOR }
}

/**
 * Filters a list of Casting by WRITER role
 */
fun List<Casting>.filterWriters(): List<Casting> {
    return this.filter { it.role == Casting.Role2.WRITER }
}

/**
 * Filters a list of Casting by DIRECTOR role
 */
fun List<Casting>.filterDirectors(): List<Casting> {
    return this.filter { it.role == Casting.Role2.DIRECTOR }
}

/**
 * Filters a list of Casting by SOUNDTRACK role
 */
fun List<Casting>.filterSoundtracks(): List<Casting> {
    return this.filter { it.role == Casting.Role2.SOUNDTRACK }
}
