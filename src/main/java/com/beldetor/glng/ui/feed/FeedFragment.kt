/*
 * Drives a feed screen with three parts: a WebView showing an embedded timeline, a list of games
 * drawn by two binders, and a status card for the device's access mode. The WebView and the
 * timelineLoaded flag sit in the companion object, so they outlive each fragment instance.
 * onCreateView moves that same WebView into each new layout, and onViewCreated loads the timeline
 * only the first time. onResume refreshes the menu, starts LoadGameInfoAction on a new thread and
 * subscribes to dao.observeAll(). onPrepareOptionsMenu shows the coin balance from the activity's
 * coinsManager, and updateStatus turns an AccessMode into texts, colors and a fix button.
 */
package com.beldetor.glng.ui.feed

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.beldetor.glng.R
import com.beldetor.glng.Utils
import com.beldetor.glng.Utils.RootDetector.AccessMode.ADB
import com.beldetor.glng.Utils.RootDetector.AccessMode.FAILED_VSPACE
import com.beldetor.glng.Utils.RootDetector.AccessMode.RETARDED_VSPACE
import com.beldetor.glng.Utils.RootDetector.AccessMode.ROOTED
import com.beldetor.glng.Utils.RootDetector.AccessMode.VSPACE
import app.config.GameConfigDao
import app.configure.NoOpClickListener
import app.ext.common.util.extensions.getGameConfigurationDao
import app.ext.common.util.extensions.ioAndMain
import app.ui.common.BaseFragment
import com.beldetor.glng.ui.MainActivity
import kotlin.concurrent.thread

class FeedFragment: BaseFragment()  {
    /**
     * Built on first use in onViewCreated and kept for the life of this fragment instance. Both
     * renderers use item_game: items of the Placeholder class go to GameCardBinder, and
     * FeedGameViewModel items go to GameItemBinder.
     */
    private val gamesRecyclerViewAdapter by lazy {
        RendererRecyclerViewAdapter().apply {
            registerRenderer(ViewRenderer(R.layout.item_game, FeedGameViewModel.Placeholder::class.java, GameCardBinder(this@FeedFragment)))

            registerRenderer(ViewRenderer(R.layout.item_game, FeedGameViewModel::class.java, GameItemBinder(this@FeedFragment)))
        }
    }
    /**
     * Read again on every access. It casts the host activity to MainActivity, so it fails when the
     * fragment has no activity or a different one.
     */
    private val model get() = (activity as MainActivity).coinsManager
    /**
     * Set only in onCreateView, and only when the activity and its DAO are both non-null. onResume
     * reads it, so reaching onResume without it set throws UninitializedPropertyAccessException.
     */
    private lateinit var dao: GameConfigDao

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("FeedFragment", "onCreate")
        // Without this flag, onCreateOptionsMenu and onPrepareOptionsMenu are never called for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.action_add_coins, menu)
        // Returning true marks the click as handled.
        menu.findItem(R.id.action_add_coins).setOnMenuItemClickListener {
            model.showPaywallDialog(true)
            true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.getGameConfigurationDao()?.apply {
            dao = this
        }

        // Detach existing WebView if it exists
        if (webView == null) {
            // MATCH_PARENT on both axes makes the view fill web_view_container.
            webView = WebView(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        } else {
            (webView!!.parent as ViewGroup).removeView(webView)
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        val layout = inflater.inflate(R.layout.fragment_feed, container, false)

        // A view can have only one parent, so the removal above must come first or addView throws
        // IllegalStateException.
        layout.findViewById<LinearLayout>(R.id.web_view_container).addView(webView)

        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val menuItem = menu.findItem(R.id.action_add_coins)

        // A null balance shows only the add icon with an empty title. A balance of 25 shows the
        // other icon with the title " 25", where the leading space separates the number from the
        // icon.
        model.getBalanceOrNull().let {
            if (it == null) {
                menuItem.apply {
                    setIcon(R.drawable.ic_add_coins)
                    title = ""
                }
            } else {
                menuItem.apply {
                    setIcon(R.drawable.ic_volunteer_activism_24)
                    title = " $it"
                }
            }
        }
        super.onPrepareOptionsMenu(menu)
        // Posting waits until the toolbar has built the ActionMenuItemView for this item.
        // setExpandedFormat(true) then lets the title show next to the icon.
        Handler().post {
            val toolbar = activity?.findViewById<Toolbar>(R.id.toolbar)
            toolbar?.findViewById<ActionMenuItemView>(R.id.action_add_coins)?.setExpandedFormat(true)
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d("FeedFragment", "onResume")
        // Calls onPrepareOptionsMenu again, so the balance is read anew on every resume.
        activity?.invalidateOptionsMenu()

        // Passes no view here, unlike onViewCreated. Since onViewCreated runs before onResume, the
        // action runs twice when the screen first appears.
        thread(block = LoadGameInfoAction(this, null))
        val packageManager = requireContext().packageManager

        // The consumer gets the fragment and the package manager, and ErrorLogger handles errors.
        // Each resume adds one more subscription to disposables.
        val subscription = dao.observeAll().ioAndMain()
            .subscribe(GameConfigsConsumer(fragment = this, packageManager = packageManager), ErrorLogger)

        disposables.add(subscription)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        thread(block = LoadGameInfoAction(this, view))

        // Preload Twitter
        if (!timelineLoaded) {
            // The non-null assertion depends on onCreateView having set webView. JavaScript is
            // turned on because the loaded markup depends on a script.
            webView!!.apply {
                settings.javaScriptEnabled = true
                loadData("<html><body><a class=\"twitter-timeline\" href=\"https://twitter.com/example_feed\"></a><script async src=\"https://platform.twitter.com/widgets.js\" charset=\"utf-8\"></script></body></html>", "text/html", "utf-8")
            }
            // The flag lives in the companion object, so later fragment instances reuse the page
            // already loaded.
            timelineLoaded = true
        }

        view.findViewById<RecyclerView>(R.id.game_recycler_view).adapter = gamesRecyclerViewAdapter
    }

    companion object {

        /**
         * Created from the first fragment's context and shared by every later FeedFragment.
         */
        private var webView: WebView? = null
        private var timelineLoaded = false

        /**
         * For example, "abcdefghijkl".truncate() gives "abcdefghij...", while strings of ten
         * characters or fewer come back unchanged.
         */
        fun String.truncate(length: Int = 10): String = if (this.length > length) "${this.substring(0,length)}..." else this

        /**
         * Written as a FeedFragment extension so that getString, requireContext, resources and
         * view resolve against the fragment.
         */
        fun FeedFragment.updateStatus(rootView: View?, mode: Utils.RootDetector.AccessMode) {
            // Stays empty for good states; the failing branches set it, and it is passed to
            // DialogLinkHandler.
            var fix = ""
            var status: Boolean
            // Views are looked up in the given root first, then in the fragment's own view
            val root = rootView?.findViewById<TextView>(R.id.status) ?: view?.findViewById<TextView>(R.id.status)
            val desc = rootView?.findViewById<TextView>(R.id.status_desc) ?: view?.findViewById<TextView>(R.id.status_desc)
            when (mode) {
                ROOTED -> {
                    val version = Utils.rootVersion(requireContext())
                    // A null root version still counts as a good status, but it shows the bad-root
                    // texts.
                    if (version == null) {
                        status = true
                        root?.text = getString(R.string.status_bad_root)
                        desc?.text = getString(R.string.status_bad_root_desc2)
                    } else {
                        status = true
                        root?.text = getString(R.string.status_root) + " ($version)"
                        desc?.text = getString(R.string.status_root_desc)
                    }
                }
                FAILED_VSPACE -> {
                    status = false
                    root?.text = getString(R.string.status_finder_issue)
                    desc?.text = getString(R.string.status_finder_issue_desc)
                    fix = "nodebug"
                }
                RETARDED_VSPACE -> {
                    status = false
                    root?.text = getString(R.string.status_bad_finder)
                    desc?.text = getString(R.string.status_bad_finder_desc)
                    fix = "nothing"
                }
                VSPACE -> {
                    // The version is appended in parentheses after the status text.
                    val version = Utils.finderVersion(requireContext())
                    status = true
                    root?.text = getString(R.string.status_finder) + " ($version)"
                    desc?.text = getString(R.string.status_finder_desc)
                }
                ADB -> {
                    // The version suffix is added only when rootVersion returns non-null.
                    val version = Utils.rootVersion(requireContext())
                    status = true
                    if (version == null) {
                        root?.text = getString(R.string.status_adb)
                    } else {
                        root?.text = getString(R.string.status_adb) + " ($version)"
                    }
                    desc?.text = getString(R.string.status_adb_desc)
                }
                else -> {
                    status = false
                    root?.text = getString(R.string.status_none)
                    desc?.text = getString(R.string.status_none_desc)
                    fix = "nothing"
                }
            }

            val statusBg = rootView?.findViewById<MaterialCardView>(R.id.status_bg) ?: view?.findViewById<MaterialCardView>(R.id.status_bg)
            val statusFix = rootView?.findViewById<MaterialButton>(R.id.status_fix) ?: view?.findViewById<MaterialButton>(R.id.status_fix)
            val statusImg = rootView?.findViewById<AppCompatImageView>(R.id.status_icon) ?: view?.findViewById<AppCompatImageView>(R.id.status_icon)
            val statusPad = rootView?.findViewById<View>(R.id.status_padding) ?: view?.findViewById<View>(R.id.status_padding)
            // Good states replace any earlier delegate with NoOpClickListener, hide the fix button
            // and show the padding. Bad states do the reverse and make the whole card forward its
            // clicks to the fix button.
            if (status) {
                statusBg?.setBackgroundColor(resources.getColor(R.color.status_good))
                statusBg?.setOnClickListener(NoOpClickListener)
                statusFix?.visibility = View.GONE
                statusPad?.visibility = View.VISIBLE
                statusImg?.setImageResource(R.drawable.ic_outline_security_24)
            } else {
                statusBg?.setBackgroundColor(resources.getColor(R.color.status_bad))
                statusBg?.setOnClickListener(ButtonClickDelegate(statusFix))
                statusFix?.visibility = View.VISIBLE
                statusPad?.visibility = View.GONE

                // The fix code chosen above, such as "nodebug" or "nothing", decides what the
                // handler is given.
                statusFix?.setOnClickListener(DialogLinkHandler(this, fix))
                statusImg?.setImageResource(R.drawable.ic_baseline_error_outline_24)
            }
        }

        /**
         * Makes a tap anywhere on the card act like a tap on the fix button. Nothing happens when
         * the button is null.
         */
        private class ButtonClickDelegate(private val statusFix: MaterialButton?): View.OnClickListener {
            override fun onClick(v: View?) {
                statusFix?.performClick()
            }
        }
    }
}
