package app.withdrawal

import caldanor.withdrawal.R

/** The statements a member confirms, one a checkbox, before withdrawing: their string ids. */
object WithdrawalConstants {
    val first = R.string.withdrawal_confirmation_1
    val second = R.string.withdrawal_confirmation_2
    val third = R.string.withdrawal_confirmation_3
    val fourth = R.string.withdrawal_confirmation_4
    val fifth = R.string.withdrawal_confirmation_5
    val sixth = R.string.withdrawal_confirmation_6
}
