/*
 * Parental filter age levels, each pairing an age in years with its label resource.
 */
package com.android.vpn.models

import com.android.vpn.R

enum class ParentalAge(val age: Int, val ageTranslationResource: Int) {

  AGE_12(12, R.string.Filters_ParentalFilterAge12), AGE_18(18, R.string.Filters_ParentalFilterAge18);

  override fun toString(): String {
    return "ParentalAge{" + "age='" + age + '\''.toString() + ", ageTranslationResource=" + ageTranslationResource + '}'.toString()
  }

  companion object {

    /**
     * DEFAULT_AGE is 18, taken from AGE_18. NAME_PREFIX matches the start of the enum names.
     */
    val NAME_PREFIX = "AGE_"
    val DEFAULT_AGE = AGE_18.age
  }
}
