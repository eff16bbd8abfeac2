/*
 * Binds payment methods into RecyclerView rows, with one holder subclass per method kind: a bank
 * grid, a saved-token list, a supported-app grid, or a plain row. The base class fills the logo,
 * title and optional description, owns the expand/collapse toggle of the nested list container,
 * and routes row taps to MethodClickListener. Each list subclass takes its items through setItems
 * and copies them into its nested adapter. bind then shows or hides the container based on that
 * list, so setItems should run before bind. Taps inside the nested lists reach the same listener
 * with the bound method and the row's adapter position.
 */
package app.payment.method.holder

import android.graphics.Bitmap
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.payment.util.GridSpacingDecoration
import app.payment.util.LinearSpacingDecoration
import app.transfer.di.collapse
import app.transfer.di.expand
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.invisible
import vn.wellaren.core.ext.visible
import vn.wellaren.core.util.dpToPx
import vn.wellaren.core.widget.WellarenImageView
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentToken
import vn.wellaren.paymentsdk.data.model.SupportedApp

/**
 * Sealed, so a when over a holder covers the four nested subclasses; each subclass supplies its
 * views by id lookup in the row layout.
 */
sealed class PaymentMethodViewHolder(view: View, methodClickListener: MethodClickListener) :
  RecyclerView.ViewHolder(view) {

  /**
   * Set only in bind; reading it before the first bind throws
   * UninitializedPropertyAccessException, so every click path assumes the holder has been bound.
   */
  lateinit var paymentMethod: PaymentMethod

  abstract val logoView: WellarenImageView
  abstract val titleView: WellarenTextView
  abstract val descriptionView: WellarenTextView
  abstract val bankContainer: LinearLayout
  abstract val dropDownView: WellarenImageView
  abstract val collapseView: WellarenImageView
  /**
   * Flipped at the start of expandOrCollapse, before the animation ends, so a second tap
   * mid-animation starts the opposite animation; bind never resets it.
   */
  var expanded = false

  /**
   * Lazy and held per holder so the same instance can be removed and re-added on each bind; the
   * first argument matches the four-column span of the bank and app grids.
   */
  val gridDecoration: GridSpacingDecoration by lazy {
    GridSpacingDecoration(
      4,
      view.resources.getDimensionPixelSize(R.dimen.py_bankItemSpacing), false, true
    )
  }

  /**
   * Spacing of 50dp, converted to pixels by dpToPx, for the token list.
   */
  protected val linearDecoration: LinearSpacingDecoration by lazy {
    LinearSpacingDecoration(view.context, dpToPx(50F))
  }

  init {
    // adapterPosition is RecyclerView.NO_POSITION (-1) when the holder is not laid out, and that
    // value is passed on unchanged.
    view.setOnClickListener {
      methodClickListener.onMethodClick(paymentMethod, adapterPosition)
    }
  }

  open fun bind(paymentMethod: PaymentMethod) {
    this.paymentMethod = paymentMethod
    val supportMethod = paymentMethod.supportMethod

    logoView.setImageResource(paymentMethod.stylizedDrawableResId)
    titleView.text = supportMethod?.localizedName
    // A null supportMethod sets the title to null and hides the description; otherwise the
    // description is shown only when it is non-empty.
    if (!supportMethod?.localizedDescription.isNullOrEmpty()) {
      descriptionView.text = supportMethod?.localizedDescription
      descriptionView.visible()
    } else {
      descriptionView.gone()
    }
  }

  /**
   * onDone runs when the animation finishes, not right away; expanding swaps to the collapse
   * arrow, while collapsing also makes the container invisible and disabled before restoring the
   * drop-down arrow.
   */
  open fun expandOrCollapse(onDone: (() -> Unit)? = null) {
    if (!expanded) {
      expanded = true
      bankContainer.expand {
        collapseView.visible()
        dropDownView.invisible()
        onDone?.invoke()
      }
    } else {
      expanded = false
      bankContainer.collapse {
        // Applied after the collapse finishes, so the container stays hidden and ignores input
        // until the next expand.
        bankContainer.visibility = View.INVISIBLE
        bankContainer.isEnabled = false
        updateArrowIcons()
        onDone?.invoke()
      }
    }
  }

  /**
   * Restores the collapsed look: the drop-down arrow is shown, and the collapse arrow is hidden
   * but still takes up layout space.
   */
  fun updateArrowIcons() {
    collapseView.invisible()
    dropDownView.visible()
  }

  /**
   * Generic so the caller can pass any list; each subclass keeps only the element type it renders.
   */
  abstract fun <T> setItems(list: List<T>)

  class BankMethodViewHolder(
    itemView: View,
    methodClickListener: MethodClickListener
  ) : PaymentMethodViewHolder(itemView, methodClickListener) {

    override val logoView: WellarenImageView = itemView.findViewById(R.id.imageView_method_logo)
    override val titleView: WellarenTextView = itemView.findViewById(R.id.textView_method_title)
    override val descriptionView: WellarenTextView = itemView.findViewById(R.id.textView_method_description)
    override val bankContainer: LinearLayout = itemView.findViewById(R.id.linearLayout_bank)
    private val banksRecycler: RecyclerView = itemView.findViewById(R.id.rv_banks)
    override val dropDownView: WellarenImageView = itemView.findViewById(R.id.imageView_drop_down)
    override val collapseView: WellarenImageView = itemView.findViewById(R.id.imageView_collapse)

    // Shared by the adapter's spanCount and the GridLayoutManager so both agree; for example, 10
    // banks lay out as rows of 4, 4 and 2.
    private val columns = 4
    private val banks: MutableList<Pair<Bank, Bitmap?>> = mutableListOf()

    // The click lambda destructures the pair, ignores the bitmap, and passes the currently bound
    // method and the row position.
    private val bankAdapter = BankAdapter(
      spanCount = columns,
      itemClick = { (bank, _) -> methodClickListener.onBankClick(paymentMethod, bank, adapterPosition) }
    )

    override fun bind(paymentMethod: PaymentMethod) {
      super.bind(paymentMethod)

      banksRecycler.adapter = bankAdapter
      banksRecycler.layoutManager = GridLayoutManager(itemView.context, columns)
      // Removing first stops repeated binds from stacking the same decoration, which would add its
      // offsets again each time.
      banksRecycler.removeItemDecoration(gridDecoration)
      banksRecycler.addItemDecoration(gridDecoration)
      // Derived from the list as it stands now; setItems never changes visibility, so items set
      // after bind only appear once bind runs again; binding also resets the arrows to drop-down.
      bankContainer.visibility = if (banks.isNotEmpty()) View.VISIBLE else View.GONE
      updateArrowIcons()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> setItems(list: List<T>) {
      banks.clear()
      // Elements that are not Pair instances are dropped; an empty result empties both this list
      // and the adapter's.
      val valid = list.filterIsInstance<Pair<Bank, Bitmap>>()
      banks.addAll(valid)
      bankAdapter.bankList.clear()
      // The adapter receives the contents in its own list, and notifyDataSetChanged redraws every
      // item.
      bankAdapter.bankList.addAll(banks)
      bankAdapter.notifyDataSetChanged()
    }
  }

  class TokenMethodViewHolder(
    itemView: View,
    methodClickListener: MethodClickListener
  ) : PaymentMethodViewHolder(itemView, methodClickListener) {

    override val logoView: WellarenImageView = itemView.findViewById(R.id.imageView_method_logo)
    override val titleView: WellarenTextView = itemView.findViewById(R.id.textView_method_title)
    override val descriptionView: WellarenTextView = itemView.findViewById(R.id.textView_method_description)
    override val bankContainer: LinearLayout = itemView.findViewById(R.id.linearLayout_bank)
    private val tokensRecycler: RecyclerView = itemView.findViewById(R.id.rv_banks)
    override val dropDownView: WellarenImageView = itemView.findViewById(R.id.imageView_drop_down)
    override val collapseView: WellarenImageView = itemView.findViewById(R.id.imageView_collapse)

    private val tokens: MutableList<Pair<PaymentToken, Bitmap?>> = mutableListOf()

    private val tokenAdapter = TokenAdapter(
      tokenClick = { paymentToken -> methodClickListener.onTokenClick(paymentMethod, paymentToken, adapterPosition) },
      tokenLongClick = { paymentToken -> methodClickListener.onTokenRemove(paymentMethod, paymentToken, adapterPosition) }
    )

    override fun bind(paymentMethod: PaymentMethod) {
      super.bind(paymentMethod)

      tokensRecycler.adapter = tokenAdapter
      // A vertical list with one token per row, unlike the grids in the bank and app holders.
      tokensRecycler.layoutManager = LinearLayoutManager(itemView.context)
      tokensRecycler.removeItemDecoration(linearDecoration)
      tokensRecycler.addItemDecoration(linearDecoration)
      bankContainer.visibility = if (tokens.isNotEmpty()) View.VISIBLE else View.GONE
      updateArrowIcons()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> setItems(list: List<T>) {
      tokens.clear()
      val valid = list.filterIsInstance<Pair<PaymentToken, Bitmap>>()
      tokens.addAll(valid)
      tokenAdapter.tokens.clear()
      tokenAdapter.tokens.addAll(tokens)
      tokenAdapter.notifyDataSetChanged()
    }
  }

  class AppMethodViewHolder(
    itemView: View,
    methodClickListener: MethodClickListener
  ) : PaymentMethodViewHolder(itemView, methodClickListener) {

    override val logoView: WellarenImageView = itemView.findViewById(R.id.imageView_method_logo)
    override val titleView: WellarenTextView = itemView.findViewById(R.id.textView_method_title)
    override val descriptionView: WellarenTextView = itemView.findViewById(R.id.textView_method_description)
    override val bankContainer: LinearLayout = itemView.findViewById(R.id.linearLayout_bank)
    private val appsRecycler: RecyclerView = itemView.findViewById(R.id.rv_banks)
    override val dropDownView: WellarenImageView = itemView.findViewById(R.id.imageView_drop_down)
    override val collapseView: WellarenImageView = itemView.findViewById(R.id.imageView_collapse)

    private val columns = 4
    private val apps: MutableList<Pair<SupportedApp, Bitmap?>> = mutableListOf()

    private val appAdapter = SupportedAppAdapter(
      spanCount = columns,
      itemClick = { methodClickListener.onAppClick(this) }
    )

    override fun bind(paymentMethod: PaymentMethod) {
      super.bind(paymentMethod)

      appsRecycler.adapter = appAdapter
      appsRecycler.layoutManager = GridLayoutManager(itemView.context, columns)
      appsRecycler.removeItemDecoration(gridDecoration)
      appsRecycler.addItemDecoration(gridDecoration)
      bankContainer.visibility = if (apps.isNotEmpty()) View.VISIBLE else View.GONE
      updateArrowIcons()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> setItems(list: List<T>) {
      apps.clear()
      val valid = list.filterIsInstance<Pair<SupportedApp, Bitmap>>()
      apps.addAll(valid)
      appAdapter.appsWithLogos.clear()
      appAdapter.appsWithLogos.addAll(apps)
      appAdapter.notifyDataSetChanged()
    }
  }

  class SimpleMethodViewHolder(
    itemView: View,
    methodClickListener: MethodClickListener
  ) : PaymentMethodViewHolder(itemView, methodClickListener) {

    override val logoView: WellarenImageView = itemView.findViewById(R.id.imageView_method_logo)
    override val titleView: WellarenTextView = itemView.findViewById(R.id.textView_method_title)
    override val descriptionView: WellarenTextView = itemView.findViewById(R.id.textView_method_description)
    // This method type has no item list, so the container views are detached stand-ins
    override val bankContainer: LinearLayout = LinearLayout(itemView.context)
    private val banksRecycler: RecyclerView = RecyclerView(itemView.context)
    override val dropDownView: WellarenImageView = itemView.findViewById(R.id.imageView_drop_down)
    override val collapseView: WellarenImageView = itemView.findViewById(R.id.imageView_collapse)
    /**
     * The list is ignored, and this row relies on the base bind and row tap alone.
     */
    override fun <T> setItems(list: List<T>) = Unit
  }

  /**
   * Callbacks for every tap in the list; position is the outer row's adapter position, not the
   * index inside a nested list.
   */
  interface MethodClickListener {
    fun onMethodClick(method: PaymentMethod, position: Int)
    fun onBankClick(method: PaymentMethod, bank: Bank, position: Int)
    fun onTokenClick(method: PaymentMethod, token: PaymentToken, position: Int)
    fun onAppClick(input: SupportedApp)
    fun onTokenRemove(method: PaymentMethod, token: PaymentToken, position: Int)
  }
}
