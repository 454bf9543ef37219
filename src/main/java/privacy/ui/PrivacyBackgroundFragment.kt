/*
 * Hosts a PrivacyViewModel for a PrivacySession passed in through fragment arguments, and acts on
 * what the model emits. newInstance packs the session, app name and optional image into arguments.
 * onCreate starts three collectors, then reads those arguments and hands the session to the view
 * model. Dialog data opens a PrivacyDialogFragment on the parent manager, a response event goes to
 * the screen listener, and an empty event or the end of loading removes this fragment.
 */
package privacy.ui

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.account.extensions.getSerializableCompat
import kotlinx.coroutines.launch
import privacy.model.PrivacySession
import privacy.ui.PrivacyViewModel.PrivacyEvent.EmptyEvent
import privacy.ui.PrivacyViewModel.PrivacyEvent.OnPrivacyResponseReceivedEvent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class PrivacyBackgroundFragment : Fragment() {

  enum class HandleState {
    TO_HANDLE, HANDLED
  }

  companion object {
    private val logger: Logger = LoggerFactory.getLogger(PrivacyBackgroundFragment::class.java)
    private const val PRIVACY_SESSION = "privacy_session"
    private const val PRIVACY_APPNAME = "privacy_app_name"
    private const val PRIVACY_IMAGE_RES = "privacy_image_res"

    fun newInstance(
      session: PrivacySession, appName: String, imageRes: Int?
    ): PrivacyBackgroundFragment =
      PrivacyBackgroundFragment().apply {
        arguments = Bundle().also {
          it.putSerializable(PRIVACY_SESSION, session)
          it.putString(PRIVACY_APPNAME, appName)
          // The image key is written only when imageRes is non-null.
          imageRes?.let { img -> it.putInt(PRIVACY_IMAGE_RES, img) }
        }
      }
  }

  // LISTENER
  private var listener: PrivacyScreenListener? = null
  private var messageListener: PrivacyMessageListener? = null

  // ARGS
  private var appName: String? = null

  private var imageRes: Int? = null

  // DATA
  private val viewModelOwner by lazy(LazyThreadSafetyMode.NONE) { this }

  /**
   * The model lives in this fragment's own store but is built with the activity's default factory,
   * taking creation extras from the fragment.
   */
  private val viewModel: PrivacyViewModel by createViewModelLazy(
    viewModelClass = PrivacyViewModel::class,
    storeProducer = { viewModelOwner.viewModelStore },
    factoryProducer = { requireActivity().defaultViewModelProviderFactory },
    extrasProducer = {
      (viewModelOwner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
    }
  )

  private fun obtainViewModel(): PrivacyViewModel {
    return viewModel
  }

  /**
   * Removes the fragment only while it is added, but tells the listener to close either way.
   */
  private fun dismissAndNotify() {
    if (isAdded) removeFromParent()
    listener?.onClose()
  }

  private fun dispatchEvent(event: OnPrivacyResponseReceivedEvent) {
      // Nothing happens when the host is not a PrivacyScreenListener.
      listener?.onActionRequested(event.privacyParcours, event.privacyDataResponse)
  }

  private fun openPrivacyFragment(dialogData: PrivacyInitialDialogData) {
    // Showing waits until this fragment is resumed, and no dialog is shown while appName is null.
    lifecycleScope.launchWhenResumed {
      appName?.let {
        PrivacyDialogFragment.newInstance(dialogData.session, null,dialogData.optOutResponse, dialogData.optInResponse,  it, imageRes).show(parentFragmentManager, "privacy_dialog")
      }
    }
  }

  private fun removeFromParent() {
    // Allowing state loss lets removal go through even after the host has saved its state.
    parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (context is PrivacyScreenListener) listener = context
    // PrivacyScreenListener is optional, but a host that is not a PrivacyMessageListener makes
    // attaching throw IllegalArgumentException.
    if (context !is PrivacyMessageListener) throw IllegalArgumentException("Activity should implement ${PrivacyMessageListener::class.java.name}")
    messageListener = context
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The collectors run in lifecycleScope, so they stop when the fragment is destroyed, and they
    // are launched before the session is handed over.
    lifecycleScope.launch {
      launch {
        // Listen for FlowEvents
        obtainViewModel().eventFlow
          .collect {
            // dismiss window when EmptyEvent
            when {
              it == EmptyEvent -> {
                dismissAndNotify()
              }
              // Any event other than these two is ignored.
              it is OnPrivacyResponseReceivedEvent -> {
                dispatchEvent(it)
              }
            }
          }
      }
      launch {
        // Listen for Flow
        obtainViewModel().uiStateFlow
          .collect {
            // A null UI state opens nothing.
            if (it != null) openPrivacyFragment(it)
          }
      }
      launch {
        // Listen for Flow
        obtainViewModel().loadingFlow
          .collect {
            // Unlike dismissAndNotify, this removal does not call the listener's onClose.
            if (!it) {
              // remove window once loading is over
              removeFromParent()
            }
          }
      }
    }
    arguments?.let {
      appName = it.getString(PRIVACY_APPNAME)
      imageRes = it.getInt(PRIVACY_IMAGE_RES)
    }
    // A missing bundle or session passes null to the view model.
    obtainViewModel().updateSession(arguments?.getSerializableCompat(PRIVACY_SESSION, PrivacySession::class.java))
  }

  override fun onDetach() {
    super.onDetach()
    // Clears both host references so the detached fragment does not keep them.
    listener = null
    messageListener = null
  }
}
