/*
 * Round-trips a small bean through a ReflectiveTypeAdapterFactory adapter built directly, with a
 * Gson that has j.a and TimeTypeAdapter.FACTORY registered. The test checks that sql Date and Time
 * fields keep their string forms. It also checks how a field typed Any is written, and how an
 * alternate name and a JSON null are read back.
 */
package com.google.gson.internal.a

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.Excluder
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.sql.Date
import java.sql.Time

class GsonAdaptersTest {

    class Entry {
        var day: Date? = null
        var at: Time? = null
        @SerializedName(value = "title", alternate = ["name"])
        var title: String? = null
        var extra: Any? = null
    }

    private val gson = GsonBuilder().registerTypeAdapterFactory(j.a).registerTypeAdapterFactory(TimeTypeAdapter.FACTORY).create()
    private val entries = ReflectiveTypeAdapterFactory(ConstructorConstructor(emptyMap()), FieldNamingPolicy.IDENTITY, Excluder.DEFAULT)
            .create(gson, TypeToken.get(Entry::class.java))

    @Test
    fun writesAndReadsSqlDatesTimesAndPlainObjects() {
        val entry = Entry().apply {
            day = Date.valueOf("2018-03-05")
            at = Time.valueOf("15:04:05")
            title = "Dinner"
            extra = Date.valueOf("2018-01-02")
        }
        val json = entries.toJson(entry)
        // the field declared as Any is written by the adapter of the value's runtime class (TypeAdapterRuntimeTypeWrapper)
        assertTrue(json.contains("\"extra\":" + gson.toJson(Date.valueOf("2018-01-02"))))

        val back = entries.fromJson(json)
        assertEquals(entry.day.toString(), back.day.toString())
        assertEquals(entry.at.toString(), back.at.toString())
        assertEquals("Dinner", back.title)
        // an alternate name is read, never written
        assertEquals("Lunch", entries.fromJson("{\"name\":\"Lunch\"}").title)
        // A JSON null for day reads back as null rather than failing.
        assertEquals(null, entries.fromJson("{\"day\":null,\"title\":\"x\"}").day)
    }
}
