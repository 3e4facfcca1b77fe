package app.cyrilix.de.base.model

import java.io.Serializable

//Simple title value info container class
class TitleValueInfo(title: String, value: String) : Serializable {
    /**
     * No serialVersionUID is declared, so changing fields breaks reading previously serialized
     * instances.
     */
    var title: String = title
    var value: String = value
}
