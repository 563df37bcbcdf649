// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.backend.model.state.manager

import android.content.Context
import android.os.Parcel
import ly.img.android.Feature
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

/** A model the state handler keeps one instance of per editor. */
abstract class StateObservable<E> {
    @Transient var stateHandler: StateHandler? = null
    open fun onCreate(stateHandler: StateHandler) { this.stateHandler = stateHandler }
}

open class BaseState<E>(e: Any?) : StateObservable<E>()

abstract class Settings<E>(parcel: Parcel? = null) : StateObservable<E>() {
    open val isEditable: Boolean get() = true
    /** A copy of the changeable values, for the history. */
    open fun snapshot(): Map<String, Any?> = values.toMap()
    open fun restore(state: Map<String, Any?>) { values.clear(); values.putAll(state) }
    val values = HashMap<String, Any?>()
}

open class ImglySettings(parcel: Parcel? = null) : Settings<Enum<*>>(parcel), Cloneable {
    val editorProduct = ly.img.android.EditorProduct.PESDK
    open fun initState() {}
    public override fun clone(): Any = super.clone()
    /** A settings value with its default; kept in [values] so that the history can save it. */
    class SettingsValue<T>(
        private val default: T, type: Class<*>?, strategy: Any?, editable: Boolean,
        events: Array<String>, a: Any?, b: Any?, c: Any?, d: Any?, e: Any?,
    ) : ReadWriteProperty<ImglySettings, T> {
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: ImglySettings, property: KProperty<*>): T =
            if (thisRef.values.containsKey(property.name)) thisRef.values[property.name] as T else default
        override fun setValue(thisRef: ImglySettings, property: KProperty<*>, value: T) {
            thisRef.values[property.name] = value
        }
    }
}

/** A copy of an editor's settings, by settings type, for the product it was made in. */
open class SettingsList(val product: ly.img.android.EditorProduct) {
    val settings = HashMap<Class<*>, Map<String, Any?>>()
}

/** What the editor reads its models from. */
interface SettingsHolderInterface {
    fun <T : StateObservable<*>> N1(type: Class<T>): T
}

/** The SDK's event manager: listeners register with it. */
open class g_2 {
    val listeners = ArrayList<Any>()
    fun register(listener: Any) { listeners.add(listener) }
}
/** The SDK's state manager, handed to the event dispatcher. */
open class h_2 : g_2()

/** Registers the SDK's event listeners; the app names its own subclass. */
abstract class ImglyEventDispatcher(val stateManager: h_2) {
    init { a(stateManager) }
    abstract fun a(eventManager: g_2)
    protected abstract fun f(obj: Any): Class<*>?
}

/** Holds one instance of each state and settings model of an editor. */
class StateHandler(val context: Context) : h_2(), SettingsHolderInterface {
    class StateHandlerNotFoundException(message: String = "no state handler") : Exception(message)

    private val models = HashMap<Class<*>, StateObservable<*>>()
    /** The tool panels shown now, in order. */
    val shownTools = ArrayList<Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T : StateObservable<*>> getStateModel(type: Class<T>): T =
        models.getOrPut(type) { type.getDeclaredConstructor().newInstance().also { it.onCreate(this) } } as T
    fun <T : StateObservable<*>> getSettingsModel(type: Class<T>): T = getStateModel(type)
    fun <T : StateObservable<*>> getState(type: Class<T>): T = getStateModel(type)
    fun <T : StateObservable<*>> getSettings(type: Class<T>): T = getStateModel(type)
    fun <T : StateObservable<*>> requireState(type: Class<T>): T = getStateModel(type)
    fun <T : StateObservable<*>> createState(type: Class<T>): T = getStateModel(type)
    fun <T : StateObservable<*>> m(type: Class<T>): T = getStateModel(type)
    override fun <T : StateObservable<*>> N1(type: Class<T>): T = getStateModel(type)
    operator fun <T : StateObservable<*>> get(type: KClass<T>): T = getStateModel(type.java)
    fun <T : StateObservable<*>> getStateModel(type: KClass<T>): T = getStateModel(type.java)
    fun <T : StateObservable<*>, C> createState(type: Class<T>, config: C): T =
        type.constructors.first { it.parameterTypes.size == 1 }.newInstance(config) as T

    /** A copy of the editor's settings. */
    fun createSettingsListDump() = SettingsList(ly.img.android.EditorProduct.PESDK).also { list ->
        models.forEach { (type, model) -> if (model is Settings<*>) list.settings[type] = model.snapshot() }
    }

    fun isFeatureAllowed(feature: Feature?): Boolean = true
    fun onToolShown(panel: Any) { shownTools.add(panel) }
    fun onToolHidden(panel: Any) { shownTools.remove(panel) }

    companion object {
        @JvmStatic
        fun fromContext(context: Context): StateHandler =
            (context as? Owner)?.stateHandler ?: throw StateHandlerNotFoundException()
    }

    interface Owner { val stateHandler: StateHandler }
}
