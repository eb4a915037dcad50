/*
 * Stores tanks, bases and flavors, and recipes in a local SQLite database, and converts rows to
 * and from AppTank, AppBase and AppRecipe objects. The companion object hands out a single helper
 * instance. The first time the database file is created, the framework calls onCreate, which
 * builds four tables and seeds default bases, two flavors, a tank and a recipe. A recipe's
 * ingredients live in a separate link table holding recipe id, base id and volume, so every recipe
 * write rewrites those links and every recipe read rebuilds an ingredient map from them. Most
 * public methods open a database, run their statements and close it, while private inner and
 * helper methods take an already open database so several steps share one connection.
 */
package ru.dorvevik.vape.helpers

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import ru.dorvevik.vape.R
import ru.dorvevik.vape.datas.AppBase
import ru.dorvevik.vape.datas.AppRecipe
import ru.dorvevik.vape.datas.AppTank

/**
 * SQLiteOpenHelper subclass that keeps the passed Context, which installDefaultItems needs for
 * string resources and preferences during onCreate.
 */
class DBHelper(val context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    /**
     * Table, column and ratio constants, plus the cached helper instance.
     */
    companion object {
        /**
         * Database file name and schema version passed to SQLiteOpenHelper; raising DB_VERSION
         * makes the framework call onUpgrade, which currently leaves the schema untouched.
         */
        private const val DB_NAME: String = "VAPE"
        private const val DB_VERSION: Int = 1

        /**
         * Each table name is used both in CREATE TABLE and in every query, so renaming one here
         * renames it everywhere.
         */
        private const val TANK_TABLE: String = "tank_table"
        private const val BASE_TABLE: String = "base_table"
        private const val RECIPE_TABLE: String = "recipe_table"
        private const val RECIPE_BASE_TABLE: String = "recipe_base_table"

        /**
         * Columns shared by several tables; every row id comes from an autoincrement primary key
         * named id, which the update and delete calls match with "id=?".
         */
        private const val TABLE_FIELD_ID: String = "id"
        private const val TABLE_FIELD_NAME: String = "name"
        private const val TABLE_FIELD_VOLUME: String = "volume"

        /**
         * Columns of the base table; is_base holds 1 for bases and 0 for flavors, and the read
         * methods compare it with 1.
         */
        private const val TABLE_FIELD_BASE_PG: String = "pg"
        private const val TABLE_FIELD_BASE_VG: String = "vg"
        private const val TABLE_FIELD_BASE_WATER: String = "water"
        private const val TABLE_FIELD_BASE_NIC: String = "nic"
        private const val TABLE_FIELD_BASE_PRICE: String = "price"
        private const val TABLE_FIELD_BASE_DROPS: String = "drops"
        private const val TABLE_FIELD_BASE_DENSITY: String = "density"
        private const val TABLE_FIELD_BASE_IS_BASE: String = "is_base"

        /**
         * Recipe columns reuse the same column names as the base columns; the recipe table's nic
         * column is declared and written through TABLE_FIELD_BASE_NIC.
         */
        private const val TABLE_FIELD_RECIPE_PG: String = "pg"
        private const val TABLE_FIELD_RECIPE_VG: String = "vg"
        private const val TABLE_FIELD_RECIPE_WATER: String = "water"
        private const val TABLE_FIELD_RECIPE_DESC: String = "description"

        /**
         * Link-table columns: base_id points to a base row, recipe_id to a recipe row, and volume
         * is that base's amount in the recipe.
         */
        private const val TABLE_FIELD_RECIPE_BASE_ID: String = "base_id"
        private const val TABLE_FIELD_RECIPE_ID: String = "recipe_id"
        private const val TABLE_FIELD_RECIPE_BASE_VOLUME: String = "volume"

        /**
         * Half share used for the seeded fifty-fifty base, so its pg and vg are both 50.
         */
        private const val RATIO_BASE_PG_VG: Int = 50

        /**
         * A full share; a seeded base with pg = RATIO_PG is entirely propylene, matching the
         * recipe convention where pg 40 + vg 50 + water 10 adds up to 100.
         */
        private const val RATIO_PG: Int = 100
        private const val RATIO_VG: Int = 100
        private const val RATIO_NIC: Int = 100
        private const val RATIO_WATER: Int = 100

        /**
         * Cached instance returned by getDBHelper; it is created on the first call and reused
         * afterwards.
         */
        private var dbHelper: DBHelper? = null

        /**
         * Only the first call's context builds the helper; later calls return the cached instance
         * and ignore their argument.
         */
        fun getDBHelper(context: Context): DBHelper {
            if (dbHelper == null)
                dbHelper = DBHelper(context)
            return dbHelper as DBHelper
        }
    }

    /**
     * The framework calls this only when the database file does not yet exist; a null database is
     * skipped, which leaves no tables.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.let {
            createNewDB(it)
        }
    }

    /**
     * Creates all four tables and then seeds them, all on the database the framework passed in.
     */
    private fun createNewDB(db: SQLiteDatabase) {
        // Tank table: a name and an integer volume per row.
        db.execSQL(
            "CREATE TABLE $TANK_TABLE " +
                    "($TABLE_FIELD_ID integer primary key autoincrement," +
                    "$TABLE_FIELD_NAME text," +
                    "$TABLE_FIELD_VOLUME INTEGER" +
                    ");"
        )
        // Density is declared INTEGER, but under SQLite's column affinity a value such as 1.26
        // that cannot be converted to an integer without loss is kept as a real, so getFloat reads
        // back the fraction.
        db.execSQL(
            "CREATE TABLE $BASE_TABLE (" +
                    "$TABLE_FIELD_ID integer primary key autoincrement," +
                    "$TABLE_FIELD_NAME text," +
                    "$TABLE_FIELD_BASE_PG INTEGER," +
                    "$TABLE_FIELD_BASE_VG INTEGER," +
                    "$TABLE_FIELD_BASE_WATER INTEGER," +
                    "$TABLE_FIELD_BASE_NIC INTEGER," +
                    "$TABLE_FIELD_BASE_PRICE INTEGER," +
                    "$TABLE_FIELD_BASE_DROPS INTEGER," +
                    "$TABLE_FIELD_BASE_DENSITY INTEGER," +
                    "$TABLE_FIELD_BASE_IS_BASE INTEGER);"
        )

        // Recipe rows keep the pg, vg and water shares, a description and a nic value; the
        // ingredients are not stored here but in the link table.
        db.execSQL(
            "CREATE TABLE $RECIPE_TABLE " +
                    "($TABLE_FIELD_ID integer primary key autoincrement," +
                    "$TABLE_FIELD_NAME text," +
                    "$TABLE_FIELD_RECIPE_PG INTEGER," +
                    "$TABLE_FIELD_RECIPE_VG INTEGER," +
                    "$TABLE_FIELD_RECIPE_WATER INTEGER," +
                    "$TABLE_FIELD_RECIPE_DESC TEXT," +
                    "$TABLE_FIELD_BASE_NIC INTEGER" +
                    ");"
        )
        // Link table joining recipes to bases. A recipe has one row per ingredient, and the same
        // volume-affinity rule as density keeps 3.5 as 3.5.
        db.execSQL(
            "CREATE TABLE $RECIPE_BASE_TABLE " +
                    "($TABLE_FIELD_ID integer primary key autoincrement," +
                    "$TABLE_FIELD_RECIPE_BASE_ID INTEGER," +
                    "$TABLE_FIELD_RECIPE_ID INTEGER," +
                    "$TABLE_FIELD_RECIPE_BASE_VOLUME INTEGER" +
                    ");"
        )
        // Seeding must come after all CREATE TABLE statements, because it inserts into the base,
        // tank, recipe and link tables.
        installDefaultItems(db)
    }

    /**
     * Seeds five bases, two flavors, one tank and one recipe that uses both flavors, writing
     * through the inner methods on the database given to onCreate.
     */
    private fun installDefaultItems(db: SQLiteDatabase) {
        // The drops and density strings read here are parsed with toInt and toFloat, which throw
        // NumberFormatException on text that is not a number and would abort table creation.
        val prefs = AppSharedPreferences(context)
        // Glycerin base: vg = 100 and every other share 0, with density taken from the vg_density
        // preference.
        val glycerinBase = AppBase(
            id = 0,
            name = context.resources.getString(R.string.glycerin),
            pg = 0,
            vg = RATIO_VG,
            ad = 0,
            nic = 0,
            drops = prefs.getStringParam("drops", "30").toInt(),
            price = 0,
            density = prefs.getStringParam("vg_density", "1.26").toFloat(),
            base = true
        )
        // Every seeded object has id 0, so innerWriteBase inserts a new row and stores the
        // returned row id back into the object.
        innerWriteBase(glycerinBase, db)

        // Propylene base: pg = 100, with density taken from the pg_density preference.
        val propyleneBase = AppBase(
            id = 0,
            name = context.resources.getString(R.string.propylene),
            pg = RATIO_PG,
            vg = 0,
            ad = 0,
            nic = 0,
            drops = prefs.getStringParam("drops", "30").toInt(),
            price = 0,
            density = prefs.getStringParam("pg_density", "1.04").toFloat(),
            base = true
        )
        innerWriteBase(propyleneBase, db)

        // Water base: the whole share is in ad, which is stored in the water column, and density
        // is fixed at 1.
        val waterBase = AppBase(
            id = 0,
            name = context.resources.getString(R.string.water),
            pg = 0,
            vg = 0,
            ad = RATIO_WATER,
            nic = 0,
            drops = prefs.getStringParam("drops", "30").toInt(),
            price = 0,
            density = 1f,
            base = true
        )
        innerWriteBase(waterBase, db)

        // Fifty-fifty base with both pg and vg at RATIO_BASE_PG_VG and a fixed density of 1.38.
        val simpleBase = AppBase(
            id = 0,
            name = context.resources.getString(R.string.simplyBase),
            pg = RATIO_BASE_PG_VG,
            vg = RATIO_BASE_PG_VG,
            ad = 0,
            nic = 0,
            drops = prefs.getStringParam("drops", "30").toInt(),
            price = 0,
            density = 1.38f,
            base = true
        )
        innerWriteBase(simpleBase, db)

        // Nicotine base: pg = 100 and nic = 100, with the propylene density.
        val nicotineBase = AppBase(
            id = 0,
            name = context.resources.getString(R.string.nicotineBase),
            pg = RATIO_PG,
            vg = 0,
            ad = 0,
            nic = RATIO_NIC,
            drops = prefs.getStringParam("drops", "30").toInt(),
            price = 0,
            density = prefs.getStringParam("pg_density", "1.04").toFloat(),
            base = true
        )
        innerWriteBase(nicotineBase, db)

        // base = false stores is_base 0, so the two flavors are listed by fillBaseArray(filterBase
        // = false) and not among the bases.
        val flavor1 = AppBase(
            id = 0,
            name = context.resources.getString(R.string.flavor_default1),
            pg = RATIO_PG,
            vg = 0,
            ad = 0,
            nic = 0,
            drops = prefs.getStringParam("drops", "30").toInt(),
            price = 0,
            density = prefs.getStringParam("pg_density", "1.04").toFloat(),
            base = false
        )
        val flavor2 = AppBase(
            id = 0,
            name = context.resources.getString(R.string.flavor_default2),
            pg = RATIO_PG,
            vg = 0,
            ad = 0,
            nic = 0,
            drops = prefs.getStringParam("drops", "30").toInt(),
            price = 0,
            density = prefs.getStringParam("pg_density", "1.04").toFloat(),
            base = false
        )
        // flavor1 and flavor2 must be inserted before the recipe. innerWriteBase stores the new row
        // id in each object, and setIngredientsByRecipe writes appBase.id as base_id, so unsaved
        // bases would be linked as id 0.
        innerWriteBase(flavor1, db)
        innerWriteBase(flavor2, db)

        // Keys are the flavor objects, which already carry their new row ids; the values 2 and 3.5
        // become the volume column of the two link rows.
        val ingredients = LinkedHashMap<AppBase, Float>()
        ingredients.put(flavor1, 2f)
        ingredients.put(flavor2, 3.5f)

        // Default tank with volume 100, inserted before the recipe; the recipe does not refer to
        // it.
        val def_tank = AppTank(id = 0, name = context.resources.getString(R.string.default_tank), volume = 100)
        innerWriteTank(def_tank, db)

        // Default recipe with shares pg 40 + vg 50 + water 10 = 100 and nic 6, linked to the two
        // flavors above.
        val def_recipe = AppRecipe(
            id = 0,
            name = context.resources.getString(R.string.default_recipe_name),
            ingredients = ingredients,
            pg = 40,
            vg = 50,
            ad = 10,
            nic = 6f,
            description = context.resources.getString(R.string.default_recipe_desc)
        )
        // Inserts the recipe row, stores its id in def_recipe, and writes one link row per
        // ingredient.
        innerWriteRecipe(def_recipe, db)
    }

    /**
     * Returns true when another row in the base table has the same is_base flag and the same pg,
     * vg, water and nic values. Name, drops, price and density are not compared.
     */
    fun isCopyBase(base: AppBase): Boolean {
        var flag = false
        val sqLiteDatabase: SQLiteDatabase = readableDatabase

        // The values are written straight into the SQL text. For a flavor with pg 100 and the rest
        // 0 this gives "is_base=0 AND pg=100 AND vg=0 AND water=0 AND nic=0".
        val filter = "$TABLE_FIELD_BASE_IS_BASE" + "=" + base.base.toInt() +
                " AND $TABLE_FIELD_BASE_PG" + "=" + base.pg +
                " AND $TABLE_FIELD_BASE_VG" + "=" + base.vg +
                " AND $TABLE_FIELD_BASE_WATER=" + base.ad +
                " AND $TABLE_FIELD_BASE_NIC=" + base.nic

        var cursor = sqLiteDatabase.rawQuery("SELECT * FROM $BASE_TABLE WHERE  $filter", null)

        // A row whose id equals base.id is the base itself, so editing base 3 matches only row 3
        // and returns false, while a second matching row 4 returns true.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val id: Long = cursor.getLong(cursor.getColumnIndex(TABLE_FIELD_ID))
                if (id != base.id) {
                    flag = true
                    break
                }
            } while (cursor.moveToNext())
        }
        cursor.close()
        sqLiteDatabase.close()
        return flag
    }

    /**
     * Refills bases with every row whose is_base equals filterBase, skipping rows found in
     * exceptionList. The list is cleared first, so it is empty when no row matches.
     */
    fun fillBaseArray(
        bases: ArrayList<AppBase>,
        filterBase: Boolean,
        exceptionList: ArrayList<AppBase>? = null
    ) {
        bases.clear()
        val sqLiteDatabase: SQLiteDatabase = readableDatabase
        val cursor =
            sqLiteDatabase.rawQuery(
                "SELECT * FROM $BASE_TABLE WHERE  $TABLE_FIELD_BASE_IS_BASE=${filterBase.toInt()}",
                null
            )
        // The count check guards the do/while loop, which reads a row before it calls moveToNext
        // and so must never run on an empty cursor.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val index = cursor.getLong(cursor.getColumnIndex(TABLE_FIELD_ID))
                val name = cursor.getString(cursor.getColumnIndex(TABLE_FIELD_NAME))
                val pg = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_BASE_PG))
                val vg = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_BASE_VG))
                val ad = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_BASE_WATER))
                val drops = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_BASE_DROPS))
                val nic = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_BASE_NIC))
                val price = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_BASE_PRICE))
                val density = cursor.getFloat(cursor.getColumnIndex(TABLE_FIELD_BASE_DENSITY))
                val baseFlag = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_BASE_IS_BASE))
                // Positional arguments follow AppBase's constructor order, so water goes into ad
                // and the stored 0/1 flag becomes a Boolean.
                val appBase = AppBase(
                    index,
                    name,
                    pg,
                    vg,
                    ad,
                    nic,
                    drops,
                    price,
                    density,
                    baseFlag == 1
                )

                if (exceptionList == null) {
                    bases.add(appBase)
                } else {
                    // Exclusion uses contains, so it follows AppBase's equality rather than
                    // matching only by id.
                    if (!exceptionList.contains(appBase)) {
                        bases.add(appBase)
                    }
                }
            } while (cursor.moveToNext())
        }
        cursor.close()
        sqLiteDatabase.close()
    }

    /**
     * Clears tankList and refills it with every tank row, in the order the query returns them.
     */
    fun fillTankArray(tankList: ArrayList<AppTank>) {
        tankList.clear()
        val sqLiteDatabase: SQLiteDatabase = readableDatabase
        val cursor = sqLiteDatabase.rawQuery("SELECT * FROM $TANK_TABLE", null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val index = cursor.getLong(cursor.getColumnIndex(TABLE_FIELD_ID))
                val name = cursor.getString(cursor.getColumnIndex(TABLE_FIELD_NAME))
                val volume = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_VOLUME))
                tankList.add(
                    AppTank(
                        index,
                        name,
                        volume
                    )
                )
            } while (cursor.moveToNext())
        }
        cursor.close()
        sqLiteDatabase.close()
    }

    /**
     * Treats another tank with the same volume as a copy, whatever its name. The tank's own row is
     * excluded by comparing ids, as in isCopyBase.
     */
    fun isCopyTank(tank: AppTank): Boolean {
        var flag = false
        val sqLiteDatabase: SQLiteDatabase = readableDatabase

        val cursor =
            sqLiteDatabase.rawQuery("SELECT * FROM $TANK_TABLE WHERE  $TABLE_FIELD_VOLUME=${tank.volume}", null)

        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val id: Long = cursor.getLong(cursor.getColumnIndex(TABLE_FIELD_ID))
                if (id != tank.id) {
                    flag = true
                    break
                }
            } while (cursor.moveToNext())
        }
        cursor.close()
        sqLiteDatabase.close()
        return flag
    }

    /**
     * Positive ids are treated as existing rows and updated. Any other id inserts a new recipe,
     * whose new row id is then stored back into the recipe.
     */
    fun writeRecipe(recipe: AppRecipe) {
        if (recipe.id > 0) {
            updateRecipe(recipe)
            return
        }
        val sqLiteDatabase: SQLiteDatabase = this.writableDatabase
        innerWriteRecipe(recipe, sqLiteDatabase)
        sqLiteDatabase.close()
    }

    /**
     * The row id returned by insert is stored in the recipe before the link rows are written, and
     * those rows take it as their recipe_id.
     */
    private fun innerWriteRecipe(recipe: AppRecipe, sqLiteDatabase: SQLiteDatabase) {
        val id = sqLiteDatabase.insert(RECIPE_TABLE, null, prepareValuesForRecipe(recipe))
        recipe.id = id
        setIngredientsByRecipe(id, sqLiteDatabase, recipe.ingredients)
    }

    /**
     * Builds the column values shared by insert and update; ingredients are not part of the recipe
     * row.
     */
    private fun prepareValuesForRecipe(recipe: AppRecipe): ContentValues {
        val values = ContentValues()
        values.put(TABLE_FIELD_NAME, recipe.name)
        values.put(TABLE_FIELD_RECIPE_PG, recipe.pg)
        values.put(TABLE_FIELD_RECIPE_VG, recipe.vg)
        values.put(TABLE_FIELD_RECIPE_WATER, recipe.ad)
        values.put(TABLE_FIELD_RECIPE_DESC, recipe.description)
        values.put(TABLE_FIELD_BASE_NIC, recipe.nic)
        return values
    }

    /**
     * Updates the recipe row matched by id and then replaces its ingredient links on the same
     * connection before closing it.
     */
    private fun updateRecipe(recipe: AppRecipe) {
        if (recipe.id < 0) {
            writeRecipe(recipe)
            return
        }
        val sqLiteDatabase: SQLiteDatabase = this.writableDatabase
        val values = prepareValuesForRecipe(recipe)
        sqLiteDatabase.update(RECIPE_TABLE, values, "id=?", arrayOf(recipe.id.toString()))
        setIngredientsByRecipe(recipe.id, sqLiteDatabase, recipe.ingredients)
        sqLiteDatabase.close()
    }

    /**
     * Replaces the recipe's ingredients rather than merging them: all of its link rows are
     * deleted, then one row per map entry is inserted in the map's iteration order. The base ids
     * come from appBase.id, so each base must already have been inserted.
     */
    private fun setIngredientsByRecipe(
        id: Long,
        sqLiteDatabase: SQLiteDatabase,
        ingredients: LinkedHashMap<AppBase, Float>
    ) {
        removeAllIngredientsByRecipe(id, sqLiteDatabase)
        for ((appBase, volume) in ingredients) {
            val values = ContentValues()
            values.put(TABLE_FIELD_RECIPE_BASE_ID, appBase.id)
            values.put(TABLE_FIELD_RECIPE_ID, id)
            values.put(TABLE_FIELD_RECIPE_BASE_VOLUME, volume)
            sqLiteDatabase.insert(RECIPE_BASE_TABLE, null, values)
        }
    }

    /**
     * Deletes every link row of the recipe and returns true unless delete reports -1, so deleting
     * zero rows still counts as success.
     */
    private fun removeAllIngredientsByRecipe(
        id: Long,
        sqLiteDatabase: SQLiteDatabase
    ): Boolean =
        sqLiteDatabase.delete(
            RECIPE_BASE_TABLE,
            TABLE_FIELD_RECIPE_ID + "=?",
            arrayOf(id.toString())
        ) != -1


    /**
     * Query on every recipe row, shared by the counting and listing methods.
     */
    private fun requestSqlGetRecipes(sqLiteDatabase: SQLiteDatabase): Cursor =
        sqLiteDatabase.rawQuery("SELECT * FROM $RECIPE_TABLE", null)

    /**
     * Counts recipes by running the full query and reading the cursor's row count.
     */
    fun getCountRecipes(): Int {
        val sqLiteDatabase: SQLiteDatabase = this.readableDatabase
        val cursor = requestSqlGetRecipes(sqLiteDatabase)
        val size = cursor.count
        cursor.close()
        return size
    }

    /**
     * Clears recipeList and rebuilds one AppRecipe per recipe row, including its ingredient map.
     * The database stays open until every nested ingredient query has run.
     */
    fun fillRecipeArray(recipeList: ArrayList<AppRecipe>) {
        recipeList.clear()
        val sqLiteDatabase: SQLiteDatabase = this.readableDatabase
        val cursor = requestSqlGetRecipes(sqLiteDatabase)

        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val index = cursor.getLong(cursor.getColumnIndex(TABLE_FIELD_ID))
                val name = cursor.getString(cursor.getColumnIndex(TABLE_FIELD_NAME))
                // Runs further queries on the same connection while this cursor is still open, so
                // the database is closed only after the loop ends.
                val ingredients = getIngredientsByRecipe(index, sqLiteDatabase)
                val pg = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_RECIPE_PG))
                val vg = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_RECIPE_VG))
                val ad = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_RECIPE_WATER))
                // nic is read as a float to match the Float written in prepareValuesForRecipe.
                val nic = cursor.getFloat(cursor.getColumnIndex(TABLE_FIELD_BASE_NIC))
                val description =
                    cursor.getString(cursor.getColumnIndex(TABLE_FIELD_RECIPE_DESC))
                recipeList.add(
                    AppRecipe(
                        index,
                        name,
                        ingredients,
                        pg,
                        vg,
                        ad,
                        nic,
                        description
                    )
                )
            } while (cursor.moveToNext())
        }
        cursor.close()
        sqLiteDatabase.close()
    }

    /**
     * Collects the base ids linked to a recipe and joins them with joinToString's default ", "
     * separator; for example, links to bases 5 and 6 give "5, 6".
     */
    private fun getListBaseByRecipeIDtoString(sqLiteDatabase: SQLiteDatabase, id: Long): String {
        val idFlavors = ArrayList<Long>()
        val cursor =
            sqLiteDatabase.rawQuery("SELECT * FROM $RECIPE_BASE_TABLE WHERE $TABLE_FIELD_RECIPE_ID = $id", null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                idFlavors.add(cursor.getLong(cursor.getColumnIndex(TABLE_FIELD_RECIPE_BASE_ID)))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return idFlavors.joinToString()
    }

    /**
     * Returns the volume stored for one recipe and base pair: 0 when there is no link row, and the
     * last row read when there are several.
     */
    private fun getVolumeFlavorInRecipe(
        sqLiteDatabase: SQLiteDatabase,
        recipeID: Long,
        baseID: Long
    ): Float {
        var fl = 0f
        val cursor = sqLiteDatabase.rawQuery(
            "SELECT * FROM $RECIPE_BASE_TABLE WHERE $TABLE_FIELD_RECIPE_ID = $recipeID AND $TABLE_FIELD_RECIPE_BASE_ID = $baseID",
            null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                fl = cursor.getFloat(cursor.getColumnIndex(TABLE_FIELD_RECIPE_BASE_VOLUME))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return fl
    }

    /**
     * Rebuilds a recipe's ingredients in three steps: read the linked base ids, load those base
     * rows with one IN query, then look up each base's volume.
     */
    private fun getIngredientsByRecipe(id: Long, sqLiteDatabase: SQLiteDatabase): LinkedHashMap<AppBase, Float> {
        val listIngredients = LinkedHashMap<AppBase, Float>()
        // The IN query has no ORDER BY, so entries follow the order in which SQLite returns the
        // base rows, not the order in which the links were written; a linked id with no base row
        // is simply absent.
        val cursorFlavors = sqLiteDatabase.rawQuery(
            "SELECT * FROM $BASE_TABLE WHERE $TABLE_FIELD_ID IN (${getListBaseByRecipeIDtoString(
                sqLiteDatabase,
                id
            )})", null
        )
        if (cursorFlavors.count > 0) {
            cursorFlavors.moveToFirst()
            do {
                val baseID = cursorFlavors.getLong(cursorFlavors.getColumnIndex(TABLE_FIELD_ID))
                val volume = getVolumeFlavorInRecipe(sqLiteDatabase, id, baseID)
                val name = cursorFlavors.getString(cursorFlavors.getColumnIndex(TABLE_FIELD_NAME))
                val pg = cursorFlavors.getInt(cursorFlavors.getColumnIndex(TABLE_FIELD_BASE_PG))
                val vg = cursorFlavors.getInt(cursorFlavors.getColumnIndex(TABLE_FIELD_BASE_VG))
                val ad = cursorFlavors.getInt(cursorFlavors.getColumnIndex(TABLE_FIELD_BASE_WATER))
                val drops = cursorFlavors.getInt(cursorFlavors.getColumnIndex(TABLE_FIELD_BASE_DROPS))
                val nic = cursorFlavors.getInt(cursorFlavors.getColumnIndex(TABLE_FIELD_BASE_NIC))
                val price = cursorFlavors.getInt(cursorFlavors.getColumnIndex(TABLE_FIELD_BASE_PRICE))
                val density = cursorFlavors.getFloat(cursorFlavors.getColumnIndex(TABLE_FIELD_BASE_DENSITY))
                val is_base = cursorFlavors.getInt(cursorFlavors.getColumnIndex(TABLE_FIELD_BASE_IS_BASE)) == 1
                val appBase = AppBase(
                    baseID,
                    name,
                    pg,
                    vg,
                    ad,
                    nic,
                    drops,
                    price,
                    density,
                    is_base
                )
                // A base appears once in the IN result, so each key is set once, even when the
                // link table holds duplicate pairs.
                listIngredients[appBase] = volume
            } while (cursorFlavors.moveToNext())
        }
        cursorFlavors.close()
        return listIngredients
    }

    /**
     * Returns the base with this id, or null when id is null or no row matches; only the first row
     * is read.
     */
    fun readBaseByID(id: Long?): AppBase? {
        if (id == null)
            return null

        var result: AppBase? = null
        val sqLiteDatabase: SQLiteDatabase = readableDatabase
        val cursor =
            sqLiteDatabase.rawQuery(
                "SELECT * FROM $BASE_TABLE WHERE  $TABLE_FIELD_ID=$id",
                null
            )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            val index = cursor.getLong(cursor.getColumnIndex(TABLE_FIELD_ID))
            val name = cursor.getString(cursor.getColumnIndex(TABLE_FIELD_NAME))
            val pg = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_BASE_PG))
            val vg = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_BASE_VG))
            val ad = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_BASE_WATER))
            val drops = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_BASE_DROPS))
            val nic = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_BASE_NIC))
            val price = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_BASE_PRICE))
            val density = cursor.getFloat(cursor.getColumnIndex(TABLE_FIELD_BASE_DENSITY))
            val is_base = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_BASE_IS_BASE)) == 1
            result = AppBase(
                index,
                name,
                pg,
                vg,
                ad,
                nic,
                drops,
                price,
                density,
                is_base
            )
        }
        cursor.close()
        sqLiteDatabase.close()
        return result
    }

    /**
     * Returns the tank with this id, or null when id is null or no row matches.
     */
    fun readTankByID(id: Long?): AppTank? {
        if (id == null)
            return null

        var result: AppTank? = null
        val sqLiteDatabase: SQLiteDatabase = readableDatabase
        val cursor =
            sqLiteDatabase.rawQuery(
                "SELECT * FROM $TANK_TABLE WHERE  $TABLE_FIELD_ID=$id",
                null
            )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            val index = cursor.getLong(cursor.getColumnIndex(TABLE_FIELD_ID))
            val name = cursor.getString(cursor.getColumnIndex(TABLE_FIELD_NAME))
            val volume = cursor.getInt(cursor.getColumnIndex(TABLE_FIELD_VOLUME))
            result = AppTank(index, name, volume)
        }
        cursor.close()
        sqLiteDatabase.close()
        return result
    }

    /**
     * Positive ids go to updateBase; otherwise a new row is inserted and its id is stored back in
     * base.
     */
    fun writeBase(base: AppBase) {
        if (base.id > 0) {
            updateBase(base)
            return
        }
        val sqLiteDatabase: SQLiteDatabase = this.writableDatabase
        innerWriteBase(base, sqLiteDatabase)
        sqLiteDatabase.close()
    }


    /**
     * Also called from installDefaultItems with the onCreate database. Only an id of 0 or less
     * reaches the insert, and insert's result, -1 on error, is written into base.id.
     */
    private fun innerWriteBase(base: AppBase, sqLiteDatabase: SQLiteDatabase) {
        if (base.id > 0) {
            updateBase(base)
            return
        }
        val values = ContentValues()
        values.put(TABLE_FIELD_NAME, base.name)
        values.put(TABLE_FIELD_BASE_PG, base.pg)
        values.put(TABLE_FIELD_BASE_VG, base.vg)
        values.put(TABLE_FIELD_BASE_WATER, base.ad)
        values.put(TABLE_FIELD_BASE_NIC, base.nic)
        values.put(TABLE_FIELD_BASE_DROPS, base.drops)
        values.put(TABLE_FIELD_BASE_PRICE, base.price)
        values.put(TABLE_FIELD_BASE_DENSITY, base.density)
        values.put(TABLE_FIELD_BASE_IS_BASE, base.base.toInt())
        base.id = sqLiteDatabase.insert(BASE_TABLE, null, values)
    }

    /**
     * Same insert-or-update split as writeBase, keyed on a positive tank id.
     */
    fun writeTank(tank: AppTank) {
        if (tank.id > 0) {
            updateTank(tank)
            return
        }
        val sqLiteDatabase: SQLiteDatabase = this.writableDatabase
        innerWriteTank(tank, sqLiteDatabase)
        sqLiteDatabase.close()
    }

    /**
     * Inserts the tank and stores the returned row id in tank.id.
     */
    private fun innerWriteTank(tank: AppTank, sqLiteDatabase: SQLiteDatabase) {
        val values = ContentValues()
        values.put(TABLE_FIELD_NAME, tank.name)
        values.put(TABLE_FIELD_VOLUME, tank.volume)
        tank.id = sqLiteDatabase.insert(TANK_TABLE, null, values)
    }

    /**
     * Updates name and volume of the row whose id matches tank.id, on its own writable connection,
     * which it then closes.
     */
    private fun updateTank(tank: AppTank) {
        if (tank.id < 0) {
            writeTank(tank)
            return
        }
        val sqLiteDatabase: SQLiteDatabase = this.writableDatabase
        val values = ContentValues()
        values.put(TABLE_FIELD_NAME, tank.name)
        values.put(TABLE_FIELD_VOLUME, tank.volume)
        sqLiteDatabase.update(TANK_TABLE, values, "id=?", arrayOf(tank.id.toString()))
        sqLiteDatabase.close()
    }

    /**
     * Overwrites every stored column of the matching base row, including the is_base flag, on its
     * own writable connection.
     */
    private fun updateBase(base: AppBase) {
        if (base.id < 0) {
            writeBase(base)
            return
        }
        val sqLiteDatabase: SQLiteDatabase = this.writableDatabase
        val values = ContentValues()
        values.put(TABLE_FIELD_NAME, base.name)
        values.put(TABLE_FIELD_BASE_PG, base.pg)
        values.put(TABLE_FIELD_BASE_VG, base.vg)
        values.put(TABLE_FIELD_BASE_WATER, base.ad)
        values.put(TABLE_FIELD_BASE_NIC, base.nic)
        values.put(TABLE_FIELD_BASE_DROPS, base.drops)
        values.put(TABLE_FIELD_BASE_PRICE, base.price)
        values.put(TABLE_FIELD_BASE_DENSITY, base.density)
        values.put(TABLE_FIELD_BASE_IS_BASE, base.base.toInt())
        sqLiteDatabase.update(BASE_TABLE, values, "id=?", arrayOf(base.id.toString()))
        sqLiteDatabase.close()
    }

    /**
     * True when any link row references base.id, meaning at least one recipe uses this base.
     */
    fun existRecipeWithFlavor(base: AppBase): Boolean {
        var countRecipes = false
        val sqLiteDatabase: SQLiteDatabase = this.writableDatabase
        val cursor =
            sqLiteDatabase.rawQuery(
                "SELECT * FROM $RECIPE_BASE_TABLE WHERE $TABLE_FIELD_RECIPE_BASE_ID = ${base.id}",
                null
            )
        countRecipes = cursor.count > 0
        cursor.close()
        sqLiteDatabase.close()
        return countRecipes
    }

    /**
     * Deletes every recipe that uses this base, together with all of that recipe's link rows,
     * including links to other bases. The base row itself is left for deleteBase to remove.
     */
    fun deleteRecipesByBase(baseID: Long) {
        val sqLiteDatabase: SQLiteDatabase = this.writableDatabase
        val cursor =
            sqLiteDatabase.rawQuery(
                "SELECT * FROM $RECIPE_BASE_TABLE WHERE $TABLE_FIELD_RECIPE_BASE_ID = $baseID",
                null
            )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val recipeID = cursor.getLong(cursor.getColumnIndex(TABLE_FIELD_RECIPE_ID))
                deleteRecipe(recipeID, sqLiteDatabase)
                removeAllIngredientsByRecipe(recipeID, sqLiteDatabase)
            } while (cursor.moveToNext())
        }
        cursor.close()
        sqLiteDatabase.close()
    }


    /**
     * Removes only the base row; link rows that point to it remain, and the ingredient reads then
     * omit it because the IN query finds no row. Zero deleted rows still returns true.
     */
    fun deleteBase(_id: Long): Boolean {
        val sqLiteDatabase: SQLiteDatabase = this.writableDatabase
        val deletedRows = sqLiteDatabase.delete(BASE_TABLE, "id=?", arrayOf(_id.toString()))
        sqLiteDatabase.close()
        return deletedRows != -1
    }

    /**
     * Removes the tank row with this id; any result other than -1, including zero rows, returns
     * true.
     */
    fun deleteTank(_id: Long): Boolean {
        val sqLiteDatabase: SQLiteDatabase = this.writableDatabase
        val deletedRows = sqLiteDatabase.delete(TANK_TABLE, "id=?", arrayOf(_id.toString()))
        sqLiteDatabase.close()
        return deletedRows != -1
    }

    /**
     * Deletes the recipe row and all its link rows on one connection, returning true only when
     * neither delete reports -1.
     */
    fun deleteRecipe(_id: Long): Boolean {
        val sqLiteDatabase: SQLiteDatabase = this.writableDatabase
        // both deletions always run, the results are combined afterwards
        val recipeDeleted = deleteRecipe(_id, sqLiteDatabase)
        val ingredientsDeleted = removeAllIngredientsByRecipe(_id, sqLiteDatabase)
        sqLiteDatabase.close()
        return recipeDeleted && ingredientsDeleted
    }

    /**
     * Overload on an already open database, so deleteRecipesByBase can delete several recipes
     * before closing.
     */
    private fun deleteRecipe(_id: Long, sqLiteDatabase: SQLiteDatabase): Boolean =
        sqLiteDatabase.delete(RECIPE_TABLE, "id=?", arrayOf(_id.toString())) != -1


    /**
     * Empty because only schema version 1 exists; a later version number would need its table
     * changes written here.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    /**
     * Converts the is_base flag to the 1/0 stored in SQL text and ContentValues; the read methods
     * turn it back by comparing with 1.
     */
    private fun Boolean.toInt() = if (this) 1 else 0
}
