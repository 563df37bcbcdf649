/*
 * Sets the contract for saving and loading one TokenInfo; get may return null.
 */
package token

interface TokenStorage {
  fun save(tokenInfo: TokenInfo)

  fun get(): TokenInfo?
}
