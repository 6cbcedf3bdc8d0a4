/*
 * Drives a two-currency calculator screen. Keypad buttons feed characters into one Calculator, and
 * each change re-evaluates it and shows the typed amount next to its conversion. The reverse flag
 * decides which panel holds the typed amount, and two spinners choose the currencies.
 * computeExchangeRate turns the currencies' stored rates, for the chosen exchange type, into the
 * ratio that updateResultViews passes to the calculator. Setup happens in two steps: onViewCreated
 * reads saved state and wires listeners, then each onStart reapplies the panel, currencies and
 * stored expression, which may have been saved to or loaded from CurrencyDao.
 */
package org.brivelor.app.currency.ui.calculator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.data.CurrencyDao
import org.brivelor.app.currency.data.CurrencyRate
import org.brivelor.app.currency.data.ExpressionInfo
import org.brivelor.app.currency.util.Calculator

/**
 * All selection and input state lives in fields so that lifecycle callbacks, listeners and
 * saved-state handling can share it. The many view!! calls throw if a method runs while the
 * fragment has no view.
 */
class CalculatorFragment : Fragment() {
    /**
     * Currency name from the arguments. It is used only to pick the initial from-spinner position
     * when no position is stored.
     */
    private var symbol: String? = null
    /**
     * Unit scales of the two currencies, recorded by computeExchangeRate. Both become the default
     * rate when either currency is missing.
     */
    private var fromRate: Double = 0.0
    private var toRate: Double = 0.0
    /**
     * Ratio of the from currency's per-unit rate to the to currency's. updateResultViews passes
     * this one value to the calculator in both directions.
     */
    private var forwardRate: Double = 0.0
    private var backwardRate: Double = 0.0
    private var fromCurrency: CurrencyRate? = null
    private var toCurrency: CurrencyRate? = null
    /**
     * False while the first panel holds the typed amount and true while the second does. A panel
     * click that changes it clears the input.
     */
    private var reverse: Boolean = false
    /**
     * Loaded from resources on first use by findCurrencyIndex or loadCurrency. Spinner position p
     * maps to element p - 1.
     */
    private var currencySymbols: Array<String>? = null
    /**
     * True when the view was built from a saved bundle. postInitializeUI then loads the currencies
     * directly instead of setting spinner selections.
     */
    private var restored: Boolean = false
    /**
     * Spinner positions. They stay null until read from a bundle, picked in a spinner or set from
     * a loaded expression, and null makes initializeCurrency use its defaults.
     */
    private var fromPosition: Int? = null
    private var toPosition: Int? = null
    /**
     * Mirror of the calculator input, kept so that postInitializeUI can replay it and
     * saveCurrentExpression can store it.
     */
    private var expression: String? = null

    val logTag: String = "[CalculatorFragment]"
    /**
     * One calculator serves whichever panel is active, which is why switching panels must clear
     * it.
     */
    private val calculator: Calculator = Calculator()

    /**
     * Selects which of a currency's rates getRateByIndex returns. It is changed through the
     * exchange-type dialog and kept in saved state.
     */
    private var exchangeType: Int = CurrencyRate.STANDARD_INDEX

    companion object {
        /**
         * The symbol travels in the arguments bundle, which the framework keeps across fragment
         * recreation, rather than in a constructor parameter.
         */
        fun newInstance(symbol: String?): CalculatorFragment {
            val args = Bundle()
            args.putString("symbol", symbol)
            val fragment = CalculatorFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ onCreate")
        }

        // A missing key or absent arguments leave symbol null, which later selects the default
        // from position 1.
        symbol = arguments?.getString("symbol")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ onCreateView")
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_calculator, container, false)
    }

    private fun clearData() {
        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ clearData")
        }

        view!!.findViewById<TextView>(R.id.first_result).text = ""
        view!!.findViewById<TextView>(R.id.second_result).text = ""
        view!!.findViewById<TextView>(R.id.input).text = ""

        // The three blank assignments above are overwritten next. The input line then shows the
        // cleared calculator's own expression, so the display and the calculator agree.
        calculator.clear()

        view!!.findViewById<TextView>(R.id.input).text = calculator.expression
        view!!.findViewById<TextView>(R.id.first_result).text = "0"
        view!!.findViewById<TextView>(R.id.second_result).text = "0"
        // Keeps saving and the next postInitializeUI from using the cleared input.
        expression = calculator.expression
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ onViewCreated")
        }

        super.onViewCreated(view, savedInstanceState)

        // Wiring happens here rather than in onCreateView because initializeUI finds widgets
        // through view!!, which is set only once onCreateView has returned.
        initializeUI(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ onStart")
        }

        // This runs on every start, not only the first, so values changed while the fragment was
        // stopped, such as a loaded expression, are applied when it returns.
        postInitializeUI()
    }

    private fun postInitializeUI() {
        if (CurrencyFlags.devModeEnabled) {
            Log.i(logTag, "+ postInitializeUI")
        }

        // Clicking the panel that matches the current reverse value only recolors the panels,
        // because the handlers clear data only on an actual switch. This keeps a restored
        // expression intact.
        if (reverse) {
            view!!.findViewById<LinearLayout>(R.id.panel_second).performClick()
        } else {
            view!!.findViewById<LinearLayout>(R.id.panel_first).performClick()
        }

        initializeCurrency(fromPosition, toPosition, restored)

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "Loaded expression : " + expression)
        }
        // Replays the stored input into the calculator, while null or blank leaves the calculator
        // untouched. Rates are recomputed before refreshing so the converted amount uses the
        // current currencies.
        if (!expression.isNullOrBlank()) {
            calculator.setInput(expression!!)

            computeExchangeRate()
            updateResultViews()
        }
    }

    private fun initializeUI(savedInstanceState: Bundle?) {
        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ initializeUI")
        }

        // Only a non-null bundle counts as a restore. On first creation every value below falls
        // back to null or its default.
        restored = savedInstanceState != null

        // The defaults 1 and 0 apply only when the bundle lacks the key. Without a bundle both
        // stay null, so initializeCurrency can use the symbol instead.
        fromPosition = savedInstanceState?.getInt("from_position", 1)
        toPosition = savedInstanceState?.getInt("to_position", 0)
        reverse = savedInstanceState?.getBoolean("is_reverse", false) ?: false
        exchangeType = savedInstanceState?.getInt("exchange_type", CurrencyRate.STANDARD_INDEX)
                ?: CurrencyRate.STANDARD_INDEX

        expression = savedInstanceState?.getString("expression")

        // Each key appends through calculator.addChar and then refreshes both results and the
        // input line from the calculator's state.
        view!!.findViewById<TextView>(R.id.num_1).setOnClickListener {
            calculator.addChar('1')
            updateResultViews()
        }

        view!!.findViewById<TextView>(R.id.num_2).setOnClickListener {
            calculator.addChar('2')
            updateResultViews()
        }

        view!!.findViewById<TextView>(R.id.num_3).setOnClickListener {
            calculator.addChar('3')
            updateResultViews()
        }

        view!!.findViewById<TextView>(R.id.num_4).setOnClickListener {
            calculator.addChar('4')
            updateResultViews()
        }

        view!!.findViewById<TextView>(R.id.num_5).setOnClickListener {
            calculator.addChar('5')
            updateResultViews()
        }

        view!!.findViewById<TextView>(R.id.num_6).setOnClickListener {
            calculator.addChar('6')
            updateResultViews()
        }

        view!!.findViewById<TextView>(R.id.num_7).setOnClickListener {
            calculator.addChar('7')
            updateResultViews()
        }

        view!!.findViewById<TextView>(R.id.num_8).setOnClickListener {
            calculator.addChar('8')
            updateResultViews()
        }

        view!!.findViewById<TextView>(R.id.num_9).setOnClickListener {
            calculator.addChar('9')
            updateResultViews()
        }

        view!!.findViewById<TextView>(R.id.num_0).setOnClickListener {
            calculator.addChar('0')
            updateResultViews()
        }

        // The double-zero key makes two separate addChar calls, so the calculator applies its own
        // rules to each zero.
        view!!.findViewById<TextView>(R.id.num_00).setOnClickListener {
            calculator.addChar('0')
            calculator.addChar('0')
            updateResultViews()
        }

        view!!.findViewById<TextView>(R.id.op_dot).setOnClickListener {
            calculator.addChar('.')
            updateResultViews()
        }

        view!!.findViewById<TextView>(R.id.op_add).setOnClickListener {
            calculator.addChar('+')
            updateResultViews()
        }

        view!!.findViewById<TextView>(R.id.op_sub).setOnClickListener {
            calculator.addChar('-')
            updateResultViews()
        }

        view!!.findViewById<TextView>(R.id.op_mul).setOnClickListener {
            calculator.addChar('*')
            updateResultViews()
        }

        view!!.findViewById<TextView>(R.id.op_div).setOnClickListener {
            calculator.addChar('/')
            updateResultViews()
        }

        view!!.findViewById<ImageView>(R.id.op_del).setOnClickListener {
            calculator.deleteLast()
            updateResultViews()
        }

        // Returning true consumes the long press, so the short-click delete does not also run.
        // expression is nulled after clearData so nothing is replayed on the next start.
        view!!.findViewById<ImageView>(R.id.op_del).setOnLongClickListener {
            clearData()

            expression = null

            true
        }

        view?.findViewById<LinearLayout>(R.id.panel_first)?.run {
            setOnClickListener {
                if (CurrencyFlags.logEnabled) {
                    Log.i(logTag, "From Panel clicked.")
                }

                // Leaving the second panel discards the input, since the single calculator's
                // amount belongs to the panel it was typed in. Clicking the already active panel
                // keeps it.
                if (reverse) {
                    clearData()
                }

                reverse = false

                view?.findViewById<LinearLayout>(R.id.panel_first)?.run { setBackgroundResource(R.color.calc_selected_panel) }
                view?.findViewById<LinearLayout>(R.id.panel_second)?.run { setBackgroundResource(R.color.calc_unselected_panel) }
            }
        }

        view?.findViewById<LinearLayout>(R.id.panel_second)?.run {
            setOnClickListener {
                if (CurrencyFlags.logEnabled) {
                    Log.i(logTag, "To Panel clicked.")
                }

                // Mirrors the first panel handler: only a switch away from the first panel clears
                // the input.
                if (!reverse) {
                    clearData()
                }

                reverse = true

                view?.findViewById<LinearLayout>(R.id.panel_first)?.run { setBackgroundResource(R.color.calc_unselected_panel) }
                view?.findViewById<LinearLayout>(R.id.panel_second)?.run { setBackgroundResource(R.color.calc_selected_panel) }
            }
        }

        view!!.findViewById<ImageView>(R.id.group_exchange_type).setOnClickListener {
            // The dialog opens with the current exchangeType checked. The chosen index replaces
            // it, and rates are recomputed before refreshing so the results use the new rate kind.
            val dialog = ChoiceDialogFragment.newInstance(R.string.exchange, R.array.exhcange, exchangeType)
            dialog.listener = (object : ChoiceDialogFragment.OnChoiceListener {
                override fun onChoiceSelected(index: Int) {
                    exchangeType = index

                    computeExchangeRate()

                    updateResultViews()
                }
            })

            dialog.show(fragmentManager, "exchange_dialog")
        }

        view!!.findViewById<ImageView>(R.id.save).setOnClickListener {
            saveCurrentExpression()
        }

        view!!.findViewById<ImageView>(R.id.restore).setOnClickListener {
            // The chosen expression comes back through onActivityResult, with this fragment as the
            // receiver.
            ExpressionListActivity.startForResult(this)
        }
    }

    private fun saveCurrentExpression() {
        // Reverse mode swaps the two currencies, matching the swap of results in
        // updateResultViews, so the saved pair follows the direction of the typed amount. A
        // currency not yet loaded is saved as KRW.
        val fromSymbol: String = (if (!reverse) fromCurrency else toCurrency)?.code ?: "KRW"
        val toSymbol: String = (if (!reverse) toCurrency else fromCurrency)?.code ?: "KRW"
        // In either mode this reads the panel showing the calculator's own result, not the
        // converted amount: first_result when not reverse, second_result when reverse.
        val result = if (!reverse) {
            view!!.findViewById<TextView>(R.id.first_result).text.toString()
        } else {
            view!!.findViewById<TextView>(R.id.second_result).text.toString()
        }

        val info = ExpressionInfo(fromSymbol, toSymbol, expression, result)

        // The Snackbar reports whether the DAO accepted the insert. first_result serves only as
        // its anchor view.
        if (CurrencyDao.instance.insertExpression(context!!, info)) {
            Snackbar.make(view!!.findViewById<TextView>(R.id.first_result), R.string.succeed_to_save, Snackbar.LENGTH_SHORT).show()
        } else {
            Snackbar.make(view!!.findViewById<TextView>(R.id.first_result), R.string.failed_to_save, Snackbar.LENGTH_SHORT).show()
        }
    }

    private fun initializeCurrency(fromIndex: Int?, toIndex: Int?, skip: Boolean) {
        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ initializeCurrency")
        }

        // Initialize Nation.
        var from: Int = fromIndex ?: (if (symbol != null) {
            findCurrencyIndex(symbol!!)
        } else {
            1
        })

        var to: Int = toIndex ?: 0

        // Initialize Currency.
        // 여기서 이게 호출되고, from/to 쪽 콜백함수가 불릴 수 있다.
        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ Skip Selection : " + skip)
        }
        // On a fresh start only the spinners are moved, and the listeners attached below handle
        // the selections the spinners report. On restore the currencies are loaded straight from
        // the stored positions.
        if (!skip) {
            view!!.findViewById<Spinner>(R.id.nation_from).setSelection(from)
            view!!.findViewById<Spinner>(R.id.nation_to).setSelection(to)
        } else {
            // from and to are spinner positions, one above the currencySymbols index.
            fromCurrency = loadCurrency(from - 1)
            // Position 0 gives index -1, which loadCurrency turns into its fallback currency.
            toCurrency = loadCurrency(to - 1)
        }

        view!!.findViewById<Spinner>(R.id.nation_from).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(arg0: AdapterView<*>) {}
            // Each reported selection stores the position for saving and later starts, then loads
            // the currency one index below it. Rates are recomputed before the results are
            // refreshed.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (CurrencyFlags.devModeEnabled) {
                    Log.d(logTag, "Restored : ${restored}, From Selected : $position")
                }

                fromPosition = position
                fromCurrency = loadCurrency(position - 1)

                if (CurrencyFlags.devModeEnabled) {
                    if (fromCurrency != null) {
                        Log.d(logTag, "${fromCurrency}")
                    } else {
                        Log.d(logTag, "oops.")
                    }
                }

                computeExchangeRate()
                updateResultViews()
            }
        }

        view!!.findViewById<Spinner>(R.id.nation_to).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(arg0: AdapterView<*>) {}
            // Same steps as the from listener, applied to the to side.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (CurrencyFlags.devModeEnabled) {
                    Log.d(logTag, "Restored : ${restored}, To Selected : $position")
                }

                toPosition = position
                toCurrency = loadCurrency(position - 1)

                if (CurrencyFlags.devModeEnabled) {
                    if (toCurrency != null) {
                        Log.d(logTag, "$toCurrency")
                    } else {
                        Log.d(logTag, "oops.")
                    }
                }

                computeExchangeRate()
                updateResultViews()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ onResume")
        }
    }

    /**
     * Rates are quoted per getUnitScale() units, so each is first reduced to a per-unit rate. Example:
     * 1000 per 100 units gives f = 10, 1200 per 1 unit gives t = 1200, so forwardRate is about
     * 0.00833 and backwardRate is 120. Without both currencies, both ratios use the default rate.
     */
    private fun computeExchangeRate() {
        if (fromCurrency != null && toCurrency != null) {
            fromRate = fromCurrency!!.getUnitScale()
            toRate = toCurrency!!.getUnitScale()

            val f = fromCurrency!!.getRateByIndex(exchangeType) / fromRate
            val t = toCurrency!!.getRateByIndex(exchangeType) / toRate

            forwardRate = f / t
            // The two ratios are reciprocals of each other.
            backwardRate = t / f
        } else {
            if (CurrencyFlags.logEnabled) {
                Log.i(logTag, "+ computeExchangeRate, currency info is null")
            }

            // With either currency missing, the unit scales also take the default rate, not only
            // the ratios.
            forwardRate = CurrencyRate.defaultRate
            backwardRate = forwardRate
            toRate = CurrencyRate.defaultRate
            fromRate = toRate
        }

        if (CurrencyFlags.devModeEnabled) {
            Log.d(logTag, "FW : %f, BW : %f".format(forwardRate, backwardRate))
            Log.d(logTag, "FW : %f, BW : %f".format(fromRate, toRate))
        }
    }

    private fun findCurrencyIndex(name: String): Int {
        if (currencySymbols == null) {
            // Loaded once and cached, and loadCurrency shares the same cache.
            currencySymbols = activity!!.resources.getStringArray(R.array.currency_symbol)
        }

        var currencySymbolIndex = 0

        try {
            val symbol = CurrencyDao.instance.findByName(activity!!, name)
            // indexOf yields -1 when the code is absent or the lookup returned null, and an
            // exception leaves 0, so after the +1 the result is 0 or 1 in those cases. Example: a
            // code at array index 3 gives spinner position 4.
            currencySymbolIndex = currencySymbols?.indexOf(symbol?.code) ?: 0
        } catch (e: Exception) {
            if (CurrencyFlags.logEnabled) {
                e.printStackTrace()
            }

        }

        return currencySymbolIndex + 1 // TODO: currency symbol 의 index 에 맞춤.
    }

    private fun loadCurrency(index: Int): CurrencyRate {
        if (currencySymbols == null) {
            currencySymbols = activity!!.resources.getStringArray(R.array.currency_symbol)
        }

        var ret: CurrencyRate? = null
        try {
            // An index outside the array, such as -1 from spinner position 0, throws and is
            // caught, so it ends in the fallback like a failed lookup.
            ret = CurrencyDao.instance.findByName(activity!!, currencySymbols!![index])
        } catch (e: Exception) {
            if (CurrencyFlags.logEnabled) {
                e.printStackTrace()
            }
        }

        // A null lookup result or a caught failure is replaced with the DAO fallback.
        return ret ?: CurrencyDao.instance.getFallback()
    }

    private fun updateResultViews() {
        // In reverse mode the calculator's result goes to the second panel and the converted
        // amount to the first. Both branches pass forwardRate and 1.0 and differ only in the last
        // argument, which is true in reverse mode.
        if (reverse) {
            val original = calculator.result
            val exchanged = calculator.convertAmount(forwardRate, 1.0, true)

            view!!.findViewById<TextView>(R.id.first_result).text = exchanged
            view!!.findViewById<TextView>(R.id.second_result).text = original
        } else {
            val original = calculator.result
            val exchanged = calculator.convertAmount(forwardRate, 1.0, false)

            view!!.findViewById<TextView>(R.id.first_result).text = original
            view!!.findViewById<TextView>(R.id.second_result).text = exchanged

            if (CurrencyFlags.logEnabled) {
                Log.i(logTag, "Original : $original")
                Log.i(logTag, "Exchange : $exchanged")
            }
        }

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "Calculator Input : " + calculator.expression)
        }

        // The expression field is refreshed on every update, so saving and the next start see
        // exactly what is displayed.
        view!!.findViewById<TextView>(R.id.input).text = calculator.expression
        expression = calculator.expression
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Keys and types here must match those read in initializeUI. Positions come from the
        // spinners rather than the fields, so they reflect what is shown.
        outState.putInt("from_position", view!!.findViewById<Spinner>(R.id.nation_from).selectedItemPosition)
        outState.putInt("to_position", view!!.findViewById<Spinner>(R.id.nation_to).selectedItemPosition)
        // The input is stored from the TextView, which updateResultViews and clearData keep equal
        // to the calculator's expression.
        outState.putCharSequence("expression", view!!.findViewById<TextView>(R.id.input).text)
        outState.putInt("exchange_type", exchangeType)

        outState.putBoolean("is_reverse", reverse)

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "Saved Expression : " + view!!.findViewById<TextView>(R.id.input).text)
        }
    }

    /**
     * Only logs. This fragment's own values were already read in initializeUI, which runs from
     * onViewCreated before this callback.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (CurrencyFlags.logEnabled) {
            Log.i(logTag, "+ onViewStateRestored")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result with data for the expression list's request code is handled.
        // Any other result is ignored.
        if (requestCode == ExpressionListActivity.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            if (CurrencyFlags.logEnabled) {
                Log.i(logTag, "+ onActivityResult with result")
            }

            // -1 is the default when the intent carries no id, and loadExpressionById treats it as
            // nothing to load.
            loadExpressionById(context!!, data.getLongExtra("id", -1L))
        }
    }

    private fun loadExpressionById(context: Context, id: Long) {
        if (id == -1L) return

        val e = CurrencyDao.instance.findExpression(context, id)
        // A missing record changes nothing.
        if (e != null) {
            // The first panel is activated before expression is assigned because, in reverse mode,
            // that click runs clearData, which would overwrite the loaded expression.
            view!!.findViewById<LinearLayout>(R.id.panel_first).performClick()

            // The stored symbols become spinner positions and, together with expression, take
            // effect only when postInitializeUI next runs from onStart. Nothing here touches the
            // spinners or the calculator.
            fromPosition = findCurrencyIndex(e.getFromSymbol()!!)
            toPosition = findCurrencyIndex(e.getToSymbol()!!)

            expression = e.getExpression()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
