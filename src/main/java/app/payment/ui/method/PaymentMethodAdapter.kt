/*
 * Shows payment methods as RecyclerView rows, where card, installment, recurring, token and
 * app-to-app rows can expand to reveal a nested list of banks, saved tokens or supported apps.
 * Expansion state is held once in the adapter as selectedMethod and shared by every holder. A
 * click handler in each holder uses parentRecyclerView to find the open row, collapses it, and
 * then expands the clicked one, so at most one row is open at a time. Picks in a nested list, and
 * taps on rows with nothing to expand, go out through onSelected, while empty nested lists and
 * out-of-range installment banks go through onError.
 */
package app.payment.ui.method

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.transfer.di.collapse
import app.transfer.di.expand
import app.payment.method.holder.BankAdapter
import app.payment.method.holder.SupportedAppAdapter
import app.payment.method.holder.TokenAdapter
import app.payment.util.GridSpacingDecoration
import app.payment.util.LinearSpacingDecoration
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.invisible
import vn.wellaren.core.ext.orZero
import vn.wellaren.core.ext.visible
import vn.wellaren.core.util.dpToPx
import vn.wellaren.core.widget.WellarenImageView
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.exception.EmptyAppListException
import vn.wellaren.paymentsdk.data.exception.EmptyBankListException
import vn.wellaren.paymentsdk.data.exception.InvalidMaxAmountInstallment
import vn.wellaren.paymentsdk.data.exception.InvalidMinAmountInstallment
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.SelectPaymentMethodItem

/**
 * onSelected receives the row's adapter position paired with what was picked: Empty for a whole
 * method, or ItemToken, ItemApp or ItemBank for a nested entry. onLongClicked is wired only to
 * token entries.
 */
class PaymentMethodAdapter(
    private val paymentMethods: List<PaymentMethod>,
    private val onSelected: (Pair<Int, SelectPaymentMethodItem>) -> Unit,
    val onLongClicked: (Pair<Int, SelectPaymentMethodItem>) -> Unit,
    private val onError: (WellarenException) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only in onAttachedToRecyclerView, so the adapter must be attached before a click reaches
     * findSelectedHolder.
     */
    private lateinit var parentRecyclerView: RecyclerView
    /**
     * The one method whose row is expanded, or null when every row is collapsed; it is matched by
     * equality, both in bind and through indexOf.
     */
    private var selectedMethod: PaymentMethod? = null

    override fun getItemCount(): Int {
        return paymentMethods.count()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.parentRecyclerView = recyclerView
    }

    /**
     * The cast holds because onCreateViewHolder builds only PaymentMethodViewHolder, and all rows
     * share one view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PaymentMethodViewHolder).bind(paymentMethods[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_select_payment_method, parent, false)
        return PaymentMethodViewHolder(itemView)
    }

    /**
     * Inner so each holder can read and change the adapter's paymentMethods, selectedMethod and
     * callbacks.
     */
    inner class PaymentMethodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val logoView: WellarenImageView = itemView.findViewById(R.id.imageView_method_logo)
        private val titleView: WellarenTextView = itemView.findViewById(R.id.textView_method_title)
        private val descriptionView: WellarenTextView = itemView.findViewById(R.id.textView_method_description)

        private val bankContainer: LinearLayout = itemView.findViewById(R.id.linearLayout_bank)
        private val bankList: RecyclerView = itemView.findViewById(R.id.rv_banks)
        private val dropDownIcon: WellarenImageView = itemView.findViewById(R.id.imageView_drop_down)
        private val collapseIcon: WellarenImageView = itemView.findViewById(R.id.imageView_collapse)
        /**
         * Only the adapter that matches the bound method is assigned in bind; the other two stay
         * uninitialised for that holder.
         */
        internal lateinit var bankAdapter: BankAdapter
        internal lateinit var appAdapter: SupportedAppAdapter
        internal lateinit var tokenAdapter: TokenAdapter

        /**
         * Four columns, used by the grid layout managers, the bank grid spacing and
         * SupportedAppAdapter.
         */
        private val spanCount = 4
        /**
         * Created once per holder and reused on rebinds; bind clears all decorations first, so
         * adding it again does not stack spacing.
         */
        private val bankDecoration by lazy {
            GridSpacingDecoration(
                spanCount,
                itemView.resources.getDimensionPixelSize(R.dimen.py_bankItemSpacing),
                false,
                true
            )
        }
        private val tokenDecoration by lazy {
            LinearSpacingDecoration(itemView.context, dpToPx(50f))
        }

        init {
            bankContainer.gone()
            // The listener is set once per holder and reads adapterPosition at click time, so a
            // recycled holder acts on whatever item it currently shows.
            itemView.setOnClickListener {
                if (
                    paymentMethods[adapterPosition] is PaymentMethod.DomesticCard ||
                    paymentMethods[adapterPosition] is PaymentMethod.InternationalCard ||
                    paymentMethods[adapterPosition] is PaymentMethod.Recurring ||
                    paymentMethods[adapterPosition] is PaymentMethod.Installment ||
                    paymentMethods[adapterPosition] is PaymentMethod.Token ||
                    paymentMethods[adapterPosition] is PaymentMethod.AppToApp
                ) {
                    // Trace: row A is open and B is tapped, so selectedMethod is A and not B; A's
                    // holder collapses, and only when that ends does B expand and become
                    // selectedMethod.
                    if (paymentMethods[adapterPosition].hasExpandableItems()) {
                        // Nothing is open yet, so this row expands with no collapse to wait for.
                        if (selectedMethod == null) {
                            bankContainer.expand()
                            dropDownIcon.invisible()
                            collapseIcon.visible()
                            selectedMethod = paymentMethods[adapterPosition]
                        } else {
                            // Tapping the open row again closes it and leaves nothing selected.
                            if (selectedMethod == paymentMethods[adapterPosition]) {
                                bankContainer.collapse()
                                showDropDown()
                                selectedMethod = null
                            } else {
                                // Collapse the previously expanded item before expanding this one
                                val resetState = findSelectedHolder()
                                // The icons switch before the other row's collapse callback runs,
                                // so this row already shows its collapse icon during that
                                // animation.
                                dropDownIcon.invisible()
                                collapseIcon.visible()
                                // An expanded holder that is off screen is rebound collapsed, so
                                // this one expands at once.
                                resetState?.bankContainer?.collapse {
                                    bankContainer.expand()
                                    // Puts the drop-down arrow back on the row that was just
                                    // closed.
                                    resetState.showDropDown()
                                    selectedMethod = paymentMethods[adapterPosition]
                                } ?: run {
                                    bankContainer.expand()
                                    selectedMethod = paymentMethods[adapterPosition]
                                }
                            }
                        }
                    } else {
                        // An expandable type with an empty list does not expand; it picks an error
                        // by type, and selectedMethod stays as it was, so any open row stays open.
                        val emptyException = when (paymentMethods[adapterPosition]) {
                            is PaymentMethod.AppToApp -> {
                                EmptyAppListException
                            }
                            is PaymentMethod.Token,
                            is PaymentMethod.DomesticCard,
                            is PaymentMethod.InternationalCard,
                            is PaymentMethod.Recurring,
                            is PaymentMethod.Installment -> {
                                EmptyBankListException
                            }
                            else -> {
                                WellarenException()
                            }
                        }
                        onError(emptyException)
                    }
                } else {
                    // Methods outside the expandable types are chosen whole, reported as Empty
                    // with the row position.
                    if (selectedMethod == null) {
                        onSelected.invoke(adapterPosition to SelectPaymentMethodItem.Empty)
                    } else {
                        // Switching to a method without sub-items collapses the expanded one first
                        // and reports the selection only after the collapse ends. If the expanded
                        // holder is off screen, the selection is reported at once.
                        val resetState = findSelectedHolder()
                        resetState?.bankContainer?.collapse {
                            // Here resetState is the row that was open; only its icons are reset,
                            // since its container has just collapsed.
                            resetSelection(resetState)
                            selectedMethod = null
                            onSelected.invoke(adapterPosition to SelectPaymentMethodItem.Empty)
                        } ?: run {
                            selectedMethod = null
                            onSelected.invoke(adapterPosition to SelectPaymentMethodItem.Empty)
                        }
                    }
                }
            }
        }

        private fun resetSelection(resetState: PaymentMethodViewHolder) {
            resetState.showDropDown()
        }

        // Holder of the currently expanded method, if it is still laid out
        private fun findSelectedHolder(): PaymentMethodViewHolder? {
            // Callers reach this only while selectedMethod is non-null, so requireNotNull holds on
            // every shown path.
            val selectedPosition = paymentMethods.indexOf(requireNotNull(selectedMethod))
            // Null when that position has no laid-out holder, which sends callers to their run
            // branch.
            return (parentRecyclerView.findViewHolderForAdapterPosition(selectedPosition)) as? PaymentMethodViewHolder
        }

        /**
         * Rebuilds the row for its method: header, a new nested adapter with decoration and layout
         * manager, and then the expanded state taken from selectedMethod.
         */
        fun bind(paymentMethod: PaymentMethod) {
            // A recycled holder drops the decorations of its earlier method before this one adds
            // its own.
            while (bankList.itemDecorationCount > 0) bankList.removeItemDecorationAt(0)
            // A null supportMethod leaves the title null and hides the description.
            val supportMethod = paymentMethod.supportMethod
            logoView.setImageResource(paymentMethod.stylizedDrawableResId)
            titleView.text = supportMethod?.localizedName
            val description = supportMethod?.localizedDescription
            // The description shows only when it is non-null and non-empty; otherwise it is
            // removed from layout with gone.
            if (description != null && description.isNotEmpty()) {
                descriptionView.visible()
                descriptionView.text = description
            } else {
                descriptionView.gone()
            }
            if (paymentMethod is PaymentMethod.Token) {
                // A new TokenAdapter is built on each bind; a tap reports ItemToken and a long
                // press goes to onLongClicked.
                tokenAdapter = TokenAdapter(
                    tokenClick = {
                        onSelected.invoke(adapterPosition to SelectPaymentMethodItem.ItemToken(it))
                    },
                    tokenLongClick = {
                        onLongClicked.invoke(
                            adapterPosition to SelectPaymentMethodItem.ItemToken(
                                it
                            )
                        )
                    }
                ).apply {
                    tokens.clear()
                    // Each token is paired with null as the second value before being handed to
                    // the adapter.
                    tokens.addAll(paymentMethod.paymentTokens.map { it to null })
                    notifyDataSetChanged()
                }
                bankList.apply {
                    this.adapter = tokenAdapter
                    addItemDecoration(tokenDecoration)
                    // Tokens use a vertical linear list, while apps and banks use a four-column
                    // grid.
                    layoutManager = LinearLayoutManager(itemView.context)
                }
                // The arrow shows even when the token list is empty; tapping such a row then
                // reports EmptyBankListException instead of expanding.
                showDropDown()
            } else if (paymentMethod is PaymentMethod.AppToApp) {
                appAdapter = SupportedAppAdapter(
                    spanCount,
                    false
                ) {
                    onSelected.invoke(
                        adapterPosition to SelectPaymentMethodItem.ItemApp(this)
                    )
                }.apply {
                    appsWithLogos.clear()
                    // Supported apps are paired with null the same way tokens are.
                    appsWithLogos.addAll(paymentMethod.supportedApps.map { it to null })
                    notifyDataSetChanged()
                }

                bankList.apply {
                    adapter = appAdapter
                    addItemDecoration(bankDecoration)
                    layoutManager = GridLayoutManager(itemView.context, spanCount)
                }
                showDropDown()
            } else if (paymentMethod.hasExpandableItems()) {
                bankAdapter = BankAdapter(
                    spanCount = spanCount, bankList = paymentMethod.banks.map {
                        it to null
                    }.toMutableList(),
                    itemClick = { bankWithLogo ->
                        val bank = bankWithLogo.first
                        if (bank.validMinAmountInstallment) {
                            if (bank.validMaxAmountInstallment) {
                                onSelected.invoke(adapterPosition to SelectPaymentMethodItem.ItemBank(bank))
                            } else {
                                onError(
                                    InvalidMaxAmountInstallment(
                                        bank.bankName,
                                        bank.maxAmount.orZero()
                                    )
                                )
                            }
                        } else {
                            onError(
                                InvalidMinAmountInstallment(
                                    bank.bankName,
                                    bank.minAmount.orZero()
                                )
                            )
                        }
                    }
                )
                // Banks share the grid layout and the lazily built bank decoration with the app
                // branch.
                bankList.apply {
                    adapter = bankAdapter
                    addItemDecoration(bankDecoration)
                    layoutManager = GridLayoutManager(itemView.context, spanCount)
                }

                showDropDown()
            } else {
                // No nested items, so both the arrow and the collapse icon are hidden while the
                // views still take up their space.
                dropDownIcon.invisible()
                collapseIcon.invisible()
            }
            // A recycled holder shows its own method expanded only when that method is selected.
            if (paymentMethod == selectedMethod) {
                // The container is set to wrap content and made visible at once, with no expand
                // animation, so a rebound selected row appears fully open.
                bankContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                bankContainer.visible()
                dropDownIcon.invisible()
                collapseIcon.visible()
            } else bankContainer.gone()
        }

        // Whether the method has banks, tokens or apps to show when expanded
        private fun PaymentMethod.hasExpandableItems() =
            when (this) {
                is PaymentMethod.AppToApp -> supportedApps.isNotEmpty()
                is PaymentMethod.Token -> paymentTokens.isNotEmpty()
                is PaymentMethod.DomesticCard,
                is PaymentMethod.InternationalCard,
                is PaymentMethod.Installment,
                is PaymentMethod.Recurring -> banks.isNotEmpty()
                else -> false
            }

        /**
         * Public so another holder can restore this row's arrow after closing it, as the click
         * handler does through resetState.
         */
        fun showDropDown() {
            dropDownIcon.visible()
            collapseIcon.invisible()
        }

    }
}
