// Stand-in for Cloud Firestore (not served here), with the members that the app and FirebaseUI
// call: the documents are those of "firestore" in the data file (com.google.firebase.firebaseData),
// keyed by collection path. The data does not change, so a listener hears one snapshot.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firebaseData
import org.json.JSONObject

class FirebaseFirestore private constructor() {

    fun collection(collectionPath: String) = CollectionReference(collectionPath)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

class DocumentReference internal constructor(private val path: String) {
    fun collection(collectionPath: String) = CollectionReference("$path/$collectionPath")
}

class CollectionReference internal constructor(path: String) : Query(path, emptyList(), null) {
    fun document(documentPath: String) = DocumentReference("$path/$documentPath")
}

open class Query internal constructor(
    protected val path: String,
    private val filters: List<Pair<String, Any?>>,
    private val orderField: String?
) {
    fun whereEqualTo(field: String, value: Any?) = Query(path, filters + (field to value), orderField)

    // As Firestore does, documents that lack the field are left out.
    fun orderBy(field: String) = Query(path, filters, field)

    fun get(): Task<QuerySnapshot> = Tasks.forResult(snapshot())

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>) =
        addSnapshotListener(MetadataChanges.EXCLUDE, listener)

    // Like Firestore, the snapshot reaches the listener later, on the main thread.
    fun addSnapshotListener(
        metadataChanges: MetadataChanges,
        listener: EventListener<QuerySnapshot>
    ): ListenerRegistration {
        var active = true
        Handler(Looper.getMainLooper()).post { if (active) listener.onEvent(snapshot(), null) }
        return ListenerRegistration { active = false }
    }

    private fun snapshot(): QuerySnapshot {
        val collection = firebaseData("firestore").optJSONObject(path) ?: JSONObject()
        var documents = collection.keys().asSequence()
            .map { QueryDocumentSnapshot(it, collection.getJSONObject(it)) }
            .filter { document -> filters.all { (field, value) -> document.matches(field, value) } }
            .toList()
        if (orderField != null) {
            documents = documents.filter { it.data.has(orderField) }
                .sortedWith { a, b -> compareValues(a.data.get(orderField), b.data.get(orderField)) }
        }
        return QuerySnapshot(documents)
    }

    // Firestore's order across types: null, then numbers, then strings.
    private fun compareValues(a: Any, b: Any): Int {
        // Booleans, arrays and nested objects rank with strings here and are compared by their
        // text, unlike Firestore, which puts booleans ahead of numbers and arrays and maps after
        // strings.
        fun rank(value: Any) = when (value) { JSONObject.NULL -> 0; is Number -> 1; else -> 2 }
        return when {
            rank(a) != rank(b) -> rank(a) - rank(b)
            a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
            else -> a.toString().compareTo(b.toString())
        }
    }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

enum class MetadataChanges { INCLUDE, EXCLUDE }

class FirebaseFirestoreException(message: String) : Exception(message)

class QuerySnapshot internal constructor(private val queryDocuments: List<QueryDocumentSnapshot>) {

    val documents: List<DocumentSnapshot> get() = queryDocuments

    fun getDocumentChanges(metadataChanges: MetadataChanges) =
        queryDocuments.mapIndexed { index, document -> DocumentChange(document, -1, index) }
}

class DocumentChange internal constructor(
    val document: QueryDocumentSnapshot,
    val oldIndex: Int,
    val newIndex: Int
) {
    enum class Type { ADDED, MODIFIED, REMOVED }

    val type get() = Type.ADDED
}

open class DocumentSnapshot internal constructor(val id: String, internal val data: JSONObject) {

    fun getString(field: String): String? = data.opt(field) as? String

    internal fun matches(field: String, value: Any?): Boolean {
        val stored = data.opt(field) ?: return false
        // Plain Kotlin equality decides the match, so a stored 1 does not match 1L or 1.0 here,
        // unlike Firestore, which compares numbers by value.
        return (if (stored == JSONObject.NULL) null else stored) == value
    }

    // Fills the model's fields by name; the models are Kotlin data classes with defaults for all.
    fun <T> toObject(valueType: Class<T>): T? {
        val model = valueType.getDeclaredConstructor().newInstance()
        for (field in valueType.declaredFields) {
            val value = data.opt(field.name)
            if (value == null || value == JSONObject.NULL) continue
            field.isAccessible = true
            // Any stored value is turned into text for a String field here, whereas Firestore
            // fails when a number or other non-string value is mapped to a String field.
            field.set(model, if (field.type == String::class.java) value.toString() else value)
        }
        return model
    }
}

class QueryDocumentSnapshot internal constructor(id: String, data: JSONObject) : DocumentSnapshot(id, data)
