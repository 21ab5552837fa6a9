/*
 * Carries a user's Int id and five nullable strings, and lets them travel through an Android
 * Parcel. writeToParcel writes the fields in a fixed order, and the parcel constructor reads them
 * back in that same order. CREATOR is what the framework calls to rebuild a User, or an empty
 * array of them, from a parcel.
 */
package barton.edu.app.model

import android.os.Parcel
import android.os.Parcelable

class User() : Parcelable {
    var id = 0
    var email: String? = null
    var displayName:String?= null
    var role: String? = null
    var photo: String? = null
    var auth: String? = null

    /**
     * The reads must keep the exact order of writeToParcel; swapping two of them would put, for
     * example, the role value into email.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        email = parcel.readString()
        displayName = parcel.readString()
        role = parcel.readString()
        photo = parcel.readString()
        auth = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(email)
        parcel.writeString(displayName)
        parcel.writeString(role)
        parcel.writeString(photo)
        parcel.writeString(auth)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
