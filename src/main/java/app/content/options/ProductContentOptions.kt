/*
 * Pairs a product id with its Gen8ContentOptions under value-style equals and hashCode.
 */
package app.content.options

class ProductContentOptions(
    val productId: String,
    val gen8ContentOptions: Gen8ContentOptions
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductContentOptions) return false

        if (productId != other.productId) return false
        // Gen8ContentOptions keeps Any's equals, so this matches only the same instance; two
        // wrappers over equal option lists still differ.
        if (gen8ContentOptions != other.gen8ContentOptions) return false

        return true
    }

    override fun hashCode(): Int {
        var result = productId.hashCode()
        result = 31 * result + gen8ContentOptions.hashCode()
        return result
    }

    override fun toString(): String {
        return "ProductContentOptions(productId=$productId, gen8ContentOptions=$gen8ContentOptions)"
    }


}
