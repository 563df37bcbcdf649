package com.linecorp.caldanor.activity

// Marks an extra that has not been read from the intent yet.
internal object UnsetValue
