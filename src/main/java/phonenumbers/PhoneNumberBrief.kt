package phonenumbers

/** A phone number from the device contacts, with the contact's id and display name. */
data class PhoneNumberBrief(
    val id: Long,
    val displayName: String,
    val number: String,
) {
    val name: String get() = displayName

    val phone: String get() = number
}
