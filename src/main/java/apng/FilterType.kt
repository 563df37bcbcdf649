package apng

/**
 * Here a is the byte to the left of x, b above, and c upper-left.
 */
enum class FilterType(public val value: Int) {
    None(0), // Recon(x) = Filt(x)
    Sub(1), // Recon(x) = Filt(x) + Recon(a)
    Up(2), // Recon(x) = Filt(x) + Recon(b)
    Average(3), // Recon(x) = Filt(x) + floor((Recon(a) + Recon(b)) / 2)
    Paeth(4) // Recon(x) = Filt(x) + PaethPredictor(Recon(a), Recon(b), Recon(c))
}
