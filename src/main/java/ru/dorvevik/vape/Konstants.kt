/*
 * Declares top-level compile-time constants for the package: a database name and version, table
 * and column name strings, strings named KEY_ for settings, default densities, and advertising
 * identifiers.
 */
package ru.dorvevik.vape

const val DB_NAME = "VAPE"
/**
 * As a const val this integer is inlined into every caller at compile time.
 */
const val DB_VERSION = 1

const val TABLE_TANK = "tank_table"
const val TABLE_RECIPE = "recipe_table"
const val TABLE_BASE = "base_table"
const val TABLE_RECIPE_INGREDIENTS = "recipe_base_table"


const val ID = "id"
const val NAME = "name"
const val PG = "pg"
const val VG = "vg"
const val NIC = "nic"
const val IS_BASE = "is_base"
const val DESC = "description"
const val PRICE = "price"
const val VOLUME = "volume"
const val DENSITY = "density"
/**
 * Same string "drops" as KEY_DROPS below, so the two compare equal wherever they are mixed.
 */
const val DROPS = "drops"

const val RECIPEID = "recipe_id"
const val BASEID = "base_id"

const val KEY_FIRST_START = "first_start"
const val KEY_USE_UNIT = "use_unit"
const val KEY_VG_DENSITY = "vg_density"
const val KEY_PG_DENSITY = "pg_density"
const val KEY_DROPS = "drops"
const val KEY_USE_DROPS = "use_drops"
const val KEY_USE_GR = "use_gr"
const val KEY_USE_ML = "use_ml"
const val KEY_CURRENCY = "currency"
const val KEY_USE_PRICE = "use_price"
const val KEY_AUTO_PURE_VG = "use_pure_vg"
const val KEY_AUTO_PURE_PG = "use_pure_pg"
const val KEY_AUTO_PURE_AD = "use_pure_ad"
const val KEY_DIVISION_VALUE = "division_value"
const val KEY_DIVISION_NIC_VALUE = "division_nic_value"
const val KEY_COUNTRY_LOCAL = "countryLocale"
const val KEY_LANGUAGE_LOCAL = "languageLocale"
const val KEY_VERSION_WHAT_NEW = "what_new_version"
const val KEY_MAX_NIC_VALUE = "max_nic_value"
const val KEY_NEVER_VOTING_AGAIN = "NeverVotingAgain"
const val KEY_COUNT_OPEN_RECIPE_SPACE = "count_open_recipe_space"

const val KEY_FULL_VERSION = "full_ver"

const val AD = "water"
const val PG_DENSITY_DEFAULT = "1.04"
const val VG_DENSITY_DEFAULT = "1.26"
const val AD_DENSITY_DEFAULT = "1"

const val APP_ID = "YOUR_ADMOB_APP_ID"

/**
 * Test and work identifiers are separate constants, so switching between them means choosing a
 * different name at the use site.
 */
const val TEST_VIDEO = "ca-app-pub-3940256099942544/5224354917"
const val TEST_BANNER = "ca-app-pub-3940256099942544/6300978111"

const val WORK_VIDEO = "YOUR_ADMOB_VIDEO_UNIT_ID"
const val WORK_BANNER = "YOUR_ADMOB_BANNER_UNIT_ID"
