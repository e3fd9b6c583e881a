// Stand-in for the Firebase backend (not served here): the documents and values behind the
// Firestore and Remote Config stand-ins come from one JSON data file, named by the system
// property "firebase.data":
// {"remoteConfig": {"key": "value"}, "firestore": {"collection/path": {"docId": {"field": "value"}}}}
// Without the property there is no data.
package com.google.firebase

import org.json.JSONObject
import java.io.File

internal fun firebaseData(section: String): JSONObject {
    val path = System.getProperty("firebase.data")
    if (path.isNullOrEmpty()) return JSONObject()
    return JSONObject(File(path).readText()).optJSONObject(section) ?: JSONObject()
}
