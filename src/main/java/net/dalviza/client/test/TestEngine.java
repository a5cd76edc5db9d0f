package net.dalviza.client.test;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLayeredPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.dalviza.client.ServerInterface;
import net.dalviza.client.TestWizard;
import net.dalviza.client.WizardController;
import net.dalviza.client.messages.MessageOptions;
import net.dalviza.client.messages.OkMessageHandler;
import net.dalviza.client.messages.SingleOptionMessageHandler;
import net.dalviza.client.messages.YesMessageHandler;
import net.dalviza.client.messages.YesNoMessageHandler;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.misc.ScoreScreen;
import net.dalviza.client.test.ui.passage.PassageController;
import net.dalviza.client.test.ui.passage.PassageModel;
import net.dalviza.client.test.ui.passage.PassageView;
import net.dalviza.client.test.ui.response.ResponseItemModel;
import net.dalviza.client.test.ui.response.ResponsePanelView;
import net.dalviza.client.test.ui.response.ResponseUI;
import net.dalviza.client.test.ui.response.radioItem.RadioResponseModel;
import net.dalviza.client.utilities.Pointer;
import net.dalviza.client.utilities.ProfileProperties;
import net.dalviza.client.utilities.SessionResources;
import net.dalviza.client.utilities.SwingWorker;
import net.dalviza.client.utilities.ToolAccommodations;
import net.dalviza.client.utilities.TripleDESEncryptorDecryptor;
import net.dalviza.client.utilities.event.GenericEvent;
import net.dalviza.client.utilities.event.GenericEventListener;
import net.dalviza.client.utilities.event.ProgressListener;
import net.dalviza.client.utilities.event.Task;
import net.dalviza.client.utilities.io.IOUtil;
import net.dalviza.client.utilities.java.Callback;
import net.dalviza.client.utilities.java.JavaUtil;
import net.dalviza.client.utilities.java.Pair;
import net.dalviza.client.utilities.java.TimeSpan;
import net.dalviza.client.utilities.java.TryRunnable;
import net.dalviza.client.utilities.java.WrappedArrayList;
import net.dalviza.client.utilities.java.XmlUtil;
import net.dalviza.client.utilities.media.MediaNode;
import net.dalviza.eselections.eSelectionOptionGroup;
import net.dalviza.eselections.eSelections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Besides running the session, the engine registers itself in a static field, so getTestEngine
 * gives access to the most recently constructed instance.
 */
public class TestEngine
{
	static private Logger					logger								= Logger.getLogger( TestEngine.class.getName() );

	/**
	 * Codes passed to the passage view's userRequestedNavigate so the passage can veto a move;
	 * PROGRESS or REVIEW is chosen for moves started from the status screen, depending on
	 * statusScreenIsReview.
	 */
	public static final int					NAVIGATE_NEXT						= 1;
	public static final int					NAVIGATE_PREVIOUS					= 2;
	public static final int					NAVIGATE_PROGRESS					= 3;
	public static final int					NAVIGATE_REVIEW						= 4;

	/**
	 * Codes passed to the passage view's userRequestedProgress before the progress or review
	 * screen opens.
	 */
	public static final int					PROGRESS							= 1;
	public static final int					REVIEW								= 2;

	public static final int					COMPLETE_TEST						= 1;
	public static final int					PAUSE_TEST							= 2;

	/**
	 * Pages in display order; addPage gives each page the list size as its pageIndex, so a page's
	 * pageIndex always equals its position here.
	 */
	private ArrayList<Page>					pages;
	/**
	 * Filled by loadItem with one entry per question; the responseItemIds of each Page are looked
	 * up here.
	 */
	private HashMap<String, ResponseItemInfo>	itemMap;
	private TestUiComponents				uiComponents;
	private TestInitializationComponents	initComponents;
	private ToolAccommodations				toolAccommodations;

	/**
	 * Recomputed by initialize as false for CAT tests or when the test options disable the review
	 * screen; many methods skip all status screen work when it is false.
	 */
	private boolean							statusScreenEnabled					= true;
	/**
	 * Records whether the status screen was last opened as the final review (true) or as a
	 * progress view (false).
	 */
	private boolean							statusScreenIsReview				= false;

	private ResourceManager					resourceManager;
	private ResponseStore					responseStore;

	// CAT support
	private boolean							isCat;
	/**
	 * CAT state: the item shown last, the answers scored so far, the page and response item built
	 * for that item and the question options that hold its correct answer.
	 */
	private CatEngine						catEngine							= null;
	private CatResponseSet					catResponses						= null;
	private CatItem							currentCatItem						= null;
	private Page							currentCatPage						= null;
	private ResponseItemInfo				currentCatResponseItem				= null;
	private QuestionOptions					currentCatQuestionOptions			= null;
	/**
	 * Kept from initialize so each on-demand loadPassage call in CAT mode uses the same
	 * initialization properties and the single synthetic section.
	 */
	private TestInitializationProperties	catInitProps						= null;
	private SectionOptions					catSectionOptions					= null;

	/**
	 * -1 until the first navigation, and getCurrentPage returns null while it is negative.
	 */
	private int								currentPageIndex					= -1;
	/**
	 * Reset on every navigation and when time is charged, so updateTimeSpentOnItem measures only
	 * the span since the last reset.
	 */
	private long							currentPageStartTime				= 0;
	private boolean							showingStatusScreen					= false;
	/**
	 * isSample treats 1 as a sample and isTest treats 0 as a real test.
	 */
	private byte							testType;

	private ProfileProperties				profileProperties;
	private SessionResources				sessionResources;

	private TestOptions						testOptions;
	private MediaNode						rootMediaNode;

	/**
	 * The countdown thread and its stop flag; the flag is volatile because the timer thread reads
	 * it while the Swing thread sets it.
	 */
	private Thread							timerThread							= null;
	private long							timeLeft							= 0;
	private volatile boolean				stopTestTimer						= false;

	/**
	 * Thread that pauses the test automatically if the pause confirmation is left unanswered.
	 */
	private Thread							pauseTimerThread					= null;
	private boolean							stopPauseTimer						= false;

	/**
	 * Counts distinct pages shown at least once; updateTestPanelOptions compares it with the page
	 * count to choose between offering go-to and offering review.
	 */
	private int								viewedPageCount						= 0;

	/**
	 * Overwritten by every constructor call, so it always refers to the last engine created.
	 */
	private static TestEngine				testEngine;

	/**
	 * Heartbeat timer that periodically sends responses, plus the optional timer that writes local
	 * backups.
	 */
	private Timer							responseTimer						= null;
	private Timer							backupResponseTimer					= null;

	/**
	 * Copied from the initialization properties once loadItems has loaded every passage;
	 * totalItemCount feeds the "of N" part of the item labels.
	 */
	private int								totalItemCount;
	private int								totalSampleCount;

	public TestEngine( byte testType, boolean isSample, ProfileProperties profileProperties,
			SessionResources sessionResources, ToolAccommodations toolAccommodations, ResourceManager resourceManager )
	{
		// Only references are stored here; the UI and initialization components arrive later
		// through their setters, and pages and items are filled by initialize.
		this.testType = testType;
		this.resourceManager = resourceManager;

		this.profileProperties = profileProperties;
		this.sessionResources = sessionResources;

		this.toolAccommodations = toolAccommodations;
		rootMediaNode = new MediaNode( "Root" );
		// The CAT flag is fixed at construction, from the profile.
		this.isCat = profileProperties.isCat();
		pages = new ArrayList<Page>();
		itemMap = new HashMap<String, ResponseItemInfo>();

		testEngine = this;
	}

	public static TestEngine getTestEngine()
	{
		// Returns null until the first engine is constructed.
		return testEngine;
	}

	public void clearResources()
	{
	}

	public void beginTest( final boolean isSample )
	{
		// The wait pane stays up until the activation task reports back; the finally block below
		// hides it on every path, including the early return on failure.
		uiComponents.getWizardController().showWaitPane();
		// first log on to the server, activate the session
		final Task<?> activationTask = initComponents.getServerInterface().activateSession(
				profileProperties.getSessionId(), sessionResources.getPartId(), isSample );

		// The task is asked to notify on event dispatch, and the listener below performs all the
		// remaining start-up work once activation finishes.
		activationTask.setNotifyOnEventDispatch( true );
		activationTask.addEventListener( new GenericEventListener()
		{
			public void eventOccurred( GenericEvent event )
			{
				try
				{
					if( isSample )
					{
						logger.log( Level.INFO, "No Activation for Practice Test." );
					}
					else
					{
						logger.log( Level.INFO, "Activation completed." );
					}

					// A failed activation sends the user back to the login screen, and the return
					// skips the timers and first page, so nothing else starts.
					if( !activationTask.wasSuccessful() )
					{
						uiComponents.getWizardController().showOkMessage( activationTask.getError().getMessage(),
								new OkMessageHandler()
								{
									public void ok()
									{
										uiComponents.getWizardController().showLoginScreen();
									}
								} );
						return;
					}

					// submit the workstation readiness results
					if( profileProperties.isWorkstationReadiness() && !isSample )
						uiComponents.getWizardController().submitReadinessResults();

					// start the test timer if enabled
					if( testOptions.useTimer() && !isSample )
					{
						// The remaining time comes from the test options' TimeSpan in
						// milliseconds, and startTestTimer counts down from an end time derived
						// from it.
						timeLeft = (long) testOptions.getTimeLeft().getTotalMilliseconds();
						startTestTimer();
					}

					// In CAT mode the session resumes on the item named as last viewed, or
					// otherwise asks the engine for the next item.
					if( isCat )
					{
						if( sessionResources.getLastItemViewed() != null )
							showCatItem( catEngine.getItem( sessionResources.getLastItemViewed() ) );
						else
							showNextCatItem();
					}
					else
					{
						// start from the last item viewed
						Page page = pages.get( 0 );
						String itemId = null;

						// without a last viewed item, start from the last answered item
						if( !sessionResources.hasLastItemViewed() )
						{
							// Scans backwards over pages and their items, so the first answered
							// status found belongs to the latest answered item; for example, with
							// answers on pages 1 and 3 of five pages the test reopens on page 3,
							// and with no answers it stays on page 0.
							outer: for( int i = pages.size(); i > 0; --i )
							{
								Page currentpage = pages.get( i - 1 );
								for( int j = currentpage.responseItemIds.size(); j > 0; --j )
								{
									ResponseItemInfo itemInfo = itemMap.get( currentpage.responseItemIds.get( j - 1 ) );

									for( int k = 0; k < itemInfo.responseModel.getStatusIdCount(); ++k )
										if( itemInfo.responseModel.isAnswered( k ) )
										{
											page = itemInfo.responseModel.getPage();
											break outer;
										}
								}
							}
						}
						else
						{
							// The last viewed item id is also passed on as the selected label, so
							// navigation can point at that item within its page.
							itemId = sessionResources.getLastItemViewed();
							page = itemMap.get( itemId ).responseModel.getPage();
						}

						navigateTo( page, itemId );

						if( statusScreenEnabled )
						{
							uiComponents.getStatusScreen().testStarting();
						}
					}

					// Response timer should get started when activation
					// request succeeds
					if( !isSample )
						startResponseTimer();

					// The keyboard is enabled and the test panel shown only after the first page
					// is in place.
					uiComponents.getWizardController().enableKeyboard();
					uiComponents.getWizardController().showScreen(
							uiComponents.getTestPanel().getTestPanelView().getName() );
				}
				finally
				{
					uiComponents.getWizardController().hideWaitPane();
				}
			}
		} );
	}

	public void stopResponseTimer()
	{
		// A cancelled java.util.Timer cannot be scheduled again, which is why startResponseTimer
		// builds new Timer objects instead of reusing these.
		if( responseTimer != null )
			responseTimer.cancel();
		if( backupResponseTimer != null )
			backupResponseTimer.cancel();
	}

	private void startResponseTimer()
	{
		// Each heartbeat first copies the visible page's answers into the store on the Swing
		// thread, and invokeAndWait holds the timer thread until that finishes so the following
		// send includes them.
		responseTimer = new Timer( "Response timer" );
		TimerTask timerTask = new TimerTask()
		{
			public void run()
			{
				SwingWorker.invokeAndWait( new Runnable()
				{
					public void run()
					{
						updateCurrentItemResponse();
					}
				} );
				// Both flags false marks this as a routine send, unlike the completion send (true,
				// false) and the pause send (false, true); a failure is only logged, and the next
				// tick tries again.
				final Task<?> sendResponseTask = responseStore.sendResponses( false, false );
				sendResponseTask.addEventListener( new GenericEventListener()
				{
					public void eventOccurred( GenericEvent event )
					{
						if( !sendResponseTask.wasSuccessful() )
						{
							JavaUtil.logSevere( logger, "Exception: Response couldn't send in heartbeat interval." );
						}
					}
				} );
			}
		};

		// The interval is read from the test resources as milliseconds, the unit java.util.Timer
		// uses.
		int responseTime = Integer.parseInt( TestResources.getString( "responseTime" ) );

		// add a random jitter to the initial delay
		Random randomGenerator = new Random();
		// The first send lands between one and just under two intervals after start; for example,
		// with 30000 and nextFloat 0.25 the first send is at 37500 ms and later sends follow every
		// 30000 ms.
		int rateWithJitter = responseTime + (int) ( responseTime * randomGenerator.nextFloat() );

		responseTimer.scheduleAtFixedRate( timerTask, rateWithJitter, responseTime );

		// start timer for response backup
		if( TestResources.getBoolean( "enableResponseBackup" ) )
		{
			backupResponseTimer = new Timer( "Backup response timer" );
			// This task calls updateCurrentItemResponse directly on the backup timer's own thread,
			// whereas the heartbeat goes through the Swing thread.
			timerTask = new TimerTask()
			{
				public void run()
				{
					updateCurrentItemResponse();
					final Task<?> saveResponseTask = responseStore.saveResponseBackup();
					saveResponseTask.addEventListener( new GenericEventListener()
					{
						public void eventOccurred( GenericEvent event )
						{
							if( !saveResponseTask.wasSuccessful() )
							{
								JavaUtil.logSevere( logger, "Exception: Could not save backup response file." );
							}
						}
					} );
				}
			};

			int backupResponseTime = Integer.parseInt( TestResources.getString( "responseBackupInterval" ) );
			// The backup timer uses its interval as both first delay and period, with no jitter.
			backupResponseTimer.scheduleAtFixedRate( timerTask, backupResponseTime, backupResponseTime );
		}
	}

	public void userRequestedNavigateNext()
	{
		// check if the test passage has allowed navigation
		if( !getCurrentPage().passage.getView().userRequestedNavigate( NAVIGATE_NEXT ) )
		{
			// the navigation request has been denied, no further action is
			// necessary
			return;
		}

		// A CAT page holds exactly one item, and the next item cannot be chosen until that item's
		// first status is answered, because the engine needs its correctness.
		if( isCat )
		{
			Page currentPage = getCurrentPage();
			ResponseItemInfo itemInfo = itemMap.get( currentPage.responseItemIds.get( 0 ) );
			if( !itemInfo.responseModel.isAnswered( 0 ) )
			{
				uiComponents.getWizardController().showOkMessage(
						"Please answer the question before continuing.", new OkMessageHandler()
						{
							public void ok()
							{
								uiComponents.getWizardController().showScreen(
										uiComponents.getTestPanel().getName() );
							}
						} );
				return;
			}
			showNextCatItem();
		}
		else
		{
			// Past the last page there is nothing to do, and crossing into another section must
			// pass checkSectionalNavigation first.
			if( currentPageIndex + 1 >= pages.size() ) return;
			Page page = pages.get( currentPageIndex + 1 );

			if( !checkSectionalNavigation( page, null ) ) return;

			navigateTo( page, null );
		}
	}

	public void userRequestedNavigatePrevious()
	{
		// Moving back is never offered from the first page; this path has no section check.
		if( currentPageIndex == 0 ) return;

		// check if the test passage has allowed navigation
		if( !getCurrentPage().passage.getView().userRequestedNavigate( NAVIGATE_PREVIOUS ) ) return;

		navigateTo( pages.get( currentPageIndex - 1 ), null );
	}

	/**
	 * Leaving a non-repeatable section for a page in another section is refused here and handed to
	 * the test panel's sectional dialog with the same page and label that
	 * sectionalNavigationClosed takes to finish or drop the move; for example, from section 0 (not
	 * repeatable) to section 1 this returns false.
	 */
	private boolean checkSectionalNavigation( Page page, String pageLabel )
	{
		// check if we have permission to navigate to the selected page
		Page currentPage = pages.get( currentPageIndex );

		if( currentPage.section.getSectionIndex() != page.section.getSectionIndex()
				&& !currentPage.section.isRepeatable() )
		{
			// the section for the requested page has not had access granted
			uiComponents.getTestPanel().showSectionalNavigation( page, pageLabel );
			return false;
		}
		else
			return true;
	}

	public void userRequestedStatusNavigation( Page page, String pageLabel )
	{
		// check if the test passage has allowed navigation
		if( !getCurrentPage().passage.getView().userRequestedNavigate(
				( statusScreenIsReview ? NAVIGATE_REVIEW : NAVIGATE_PROGRESS ) ) ) return;

		// look up the page from the item id when none is given
		if( page == null )
			page = itemMap.get( pageLabel ).responseModel.getPage();

		if( !checkSectionalNavigation( page, pageLabel ) ) return;
		navigateTo( page, pageLabel );
	}

	public void sectionalNavigationClosed( Page page, String pageLabel, boolean navigate )
	{
		// Confirmed moves go ahead and close the status screen; declined moves return to the
		// status screen if it was showing, and otherwise the test panel stays as it is.
		if( navigate )
		{
			navigateTo( page, pageLabel );
			uiComponents.getWizardController().showScreen( uiComponents.getTestPanel().getName() );
			showingStatusScreen = false;
		}
		else if( showingStatusScreen )
		{
			uiComponents.getWizardController().showScreen( uiComponents.getStatusScreen().getName() );
		}
	}

	public void userRequestedViewProgress()
	{
		// Does nothing while the status screen is disabled, and the passage may also refuse.
		if( !statusScreenEnabled ) return;

		// check if the view progress is allowed
		if( !getCurrentPage().passage.getView().userRequestedProgress( PROGRESS ) ) return;

		// The visible page's answers are flushed first so the progress counts include them.
		updateCurrentItemResponse();
		// The progress screen offers "Back to Test", where the review offers submitting
		uiComponents.getStatusScreen().showCurrentStatus( getReviewStatusLabel() );
		statusScreenIsReview = false;
		showStatusScreen();
	}

	public void userRequestedReview()
	{
		// Without a status screen there is nothing to review, so the request goes straight to the
		// submit confirmation.
		if( !statusScreenEnabled )
			userRequestedCompleteTest();
		else
		{
			// check if the review is allowed
			if( !getCurrentPage().passage.getView().userRequestedProgress( REVIEW ) ) return;

			updateCurrentItemResponse();
			uiComponents.getStatusScreen().showFinalStatus( getReviewStatusLabel() );
			statusScreenIsReview = true;
			showStatusScreen();
		}
	}

	/**
	 * Status screens highlight the first status id of the first item on the current page.
	 */
	private String getFirstStatusId()
	{
		Page currentPage = getCurrentPage();
		ResponseItemInfo rii = itemMap.get( currentPage.responseItemIds.get( 0 ) );
		return rii.responseModel.getStatusIds()[0];
	}

	private String getReviewStatusLabel()
	{
		// Counts every unanswered status id on every page, not whole items, so a multi-part item
		// can add several.
		int unansweredCount = 0;
		for( Page p : pages )
		{
			for( String itemId : p.responseItemIds )
			{
				ResponseItemInfo itemInfo = itemMap.get( itemId );
				String[] statusIds = itemInfo.responseModel.getStatusIds();
				for( int i = 0; i < statusIds.length; ++i )
					if( !itemInfo.responseModel.isAnswered( i ) ) ++unansweredCount;
			}
		}

		StringBuilder sb = new StringBuilder( "<html><table width=\"100%\">" );
		// Builds an HTML table for a Swing label; for example, 3 unanswered gives "3 questions not
		// answered", 1 gives the singular form and 0 gives "No unanswered questions".
		if( unansweredCount > 1 )
			sb.append( "<tr><td align=\"center\"><b>" + unansweredCount + " questions not answered</b></td></tr>" );
		else if( unansweredCount == 1 )
			sb.append( "<tr><td align=\"center\"><b>1 question not answered</b></td></tr>" );
		else
			sb.append( "<tr><td align=\"center\"><b>No unanswered questions</b></td></tr>" );
		sb.append( "<tr><td>Click on the question number to move to that question.</td></tr>" );
		sb.append( "</table></html>" );

		return sb.toString();
	}

	private void showStatusScreen()
	{
		// Callers check statusScreenEnabled first, so this exception marks a call made while the
		// screen is disabled.
		if( !statusScreenEnabled )
			throw new RuntimeException( "Cannot show the status screen because it is disabled." );

		uiComponents.getStatusScreen().setActiveRow( getFirstStatusId() );
		uiComponents.getWizardController().showScreen( uiComponents.getStatusScreen().getName() );
		showingStatusScreen = true;
	}

	public void statusScreenClosed()
	{
		if( showingStatusScreen )
		{
			uiComponents.getWizardController().showScreen( uiComponents.getTestPanel().getName() );
			showingStatusScreen = false;
		}
	}

	public void navigateTo( final Page page, final String selectedPageLabel )
	{
		// The move runs on the Swing thread and the caller waits, so a worker-thread caller such
		// as the activation listener or showCatItem sees the new page in place when this returns.
		SwingWorker.invokeAndWait( new Runnable()
		{
			public void run()
			{
				navigateToUi( page, selectedPageLabel );
			}
		} );
	}

	public void navigateToUi( Page page, String selectedPageLabel )
	{
		// The old page is read before currentPageIndex changes, so hiding and time charging apply
		// to the page being left.
		final Page currentPage = getCurrentPage();

		// hide the current page
		currentPageIndex = page.pageIndex;

		if( currentPage != null )
		{
			currentPage.passage.getView().hiding();
			// Time is charged to the old page before currentPageStartTime is reset below.
			updateTimeSpentOnItem( currentPage );
		}

		// show the newly requested page
		page.passage.display( page );
		page.passage.getView().displaying();
		uiComponents.getTestPanel().displayPassage( page.passage );

		// Counts each page once, however often it is revisited.
		if( !page.isViewed() )
		{
			++viewedPageCount;
			page.setViewed( true );
		}

		// The first item on the page is recorded as last viewed, which beginTest and initialize
		// later use to resume.
		responseStore.setLastItemViewed( page.responseItemIds.get( 0 ) );
		currentPageStartTime = System.currentTimeMillis();

		// Accessibility is recalculated only when the section changes or on the first display;
		// only pages of the section being left are touched, and they stay reachable if their
		// section is repeatable or not before the new one, so leaving non-repeatable section 0 for
		// section 1 locks section 0's pages, while the first display unlocks every page.
		if( currentPage == null || currentPage.section.getSectionIndex() != page.section.getSectionIndex() )
		{
			// check if this section has grant access to all the previous
			// sections
			for( Page viewedPage : pages )
			{
				// do not try diddling the pages from other sections
				if( currentPage != null
						&& viewedPage.section.getSectionIndex() != currentPage.section.getSectionIndex() ) continue;

				viewedPage.setAccessible( viewedPage.section.isRepeatable()
						|| viewedPage.section.getSectionIndex() >= page.section.getSectionIndex() );
			}
		}

		// Toolbar and navigation options are refreshed after the page and accessibility changes,
		// because they read both.
		updateTestPanelOptions();
		uiComponents.getToolBar().resetToolbar();
		// close the status screen
		if( statusScreenEnabled && showingStatusScreen )
		{
			uiComponents.getWizardController().showScreen( uiComponents.getTestPanel().getName() );
			showingStatusScreen = false;
		}
	}

	private void updateTestPanelOptions()
	{
		final Page page = getCurrentPage();

		// if no current page serves as base case
		if( page == null ) return;

		// default itemLabel
		String itemLabel = page.passage.getModel().getDisplayedItemLabel();

		// without sample items on the passage, append the total item count to the label
		boolean hasSample = page.passage.getModel().hasSampleItems();
		// Passages with sample items keep the plain label; other passages get the total appended
		// through the itemCountLabel format, using the CAT test length or totalItemCount.
		if( !hasSample )
		{
			itemLabel += String.format( TestResources.getString( "itemCountLabel" ), isCat ? catEngine.getTestLength()
					: totalItemCount );
		}

		// navigate next condition
		boolean allowNext = isCat ? currentPageIndex < ( catEngine.getTestLength() - 1 )
				: currentPageIndex < pages.size() - 1;
		boolean navigateNext = allowNext;

		// navigate previous condition
		boolean allowPrevious = !isCat && currentPageIndex > 0;
		// Back is allowed from any page after the first, but only enabled when the previous page
		// is still accessible after section locking.
		boolean navigatePrevious = allowPrevious && pages.get( currentPageIndex - 1 ).isAccessible();

		// go to condition
		boolean gotoOption = !isCat && statusScreenEnabled && testOptions.enableGoTo()
				&& ( viewedPageCount < pages.size() ) && !testOptions.disableTestReviewScreen();

		// review condition
		boolean reviewOption = ( !isCat && statusScreenEnabled && viewedPageCount >= pages.size() && !testOptions
				.disableTestReviewScreen() )
				|| ( isCat && currentPageIndex == catEngine.getTestLength() - 1 );

		// clear item option
		boolean clearOption = !isCat && page.passage.getModel().allowClear();

		// status option check
		boolean statusOption = !isCat && statusScreenEnabled;

		// item bookmarked
		boolean itemBookmarked = page.isBookmarked();

		// Both allow and navigate flags are passed for each direction, so the panel receives
		// whether the move exists separately from whether it is currently reachable.
		uiComponents.getTestPanel().setOptions( itemLabel, navigateNext, allowNext, allowPrevious, navigatePrevious,
				gotoOption, reviewOption, clearOption, statusOption, itemBookmarked );
	}

	private void showNextCatItem()
	{
		// The wait pane is hidden by showCatItem's listener once the item is displayed or fails to
		// load.
		uiComponents.getWizardController().showWaitPane();
		if( currentCatItem != null )
		{
			ResponseItemModel model = currentCatResponseItem.responseModel;
			// The answer is scored by whether the radio selection contains the correct response,
			// so CAT items are expected to use a RadioResponseModel.
			boolean isCorrect = ( (RadioResponseModel) model ).getSelection().contains(
					currentCatQuestionOptions.getCorrectResponse() );

			// add returns the set to keep, which is why it is reassigned; the item is then marked
			// used before the engine picks the next one from the updated set.
			catResponses = catResponses.add( currentCatItem, isCorrect );
			catEngine.markUsed( currentCatItem );
		}

		CatItem nextItem = catEngine.getNextItem( catResponses );
		showCatItem( nextItem );
	}

	private void showCatItem( final CatItem item )
	{
		Task jarTask;

		// May have a fixed-form item
		if( item.isFixedForm() )
		{
			jarTask = Task.createEmptyTask( sessionResources.getResourceJar(), "Show cat item <empty>" );
		}
		else
		{
			jarTask = resourceManager.getJarResource( item.getResourceId() );
		}

		final Task jarTaskFinal = jarTask;

		jarTask.addEventListener( new GenericEventListener()
		{
			public void eventOccurred( GenericEvent event )
			{
				// Recorded before loading so that showNextCatItem later scores this item even on a
				// retry.
				currentCatItem = item;

				net.dalviza.client.utilities.io.eJarFile jarFile = (net.dalviza.client.utilities.io.eJarFile) jarTaskFinal
						.getResult();

				try
				{
					// The item XML is stored as "<resourceId>.xml" and decrypted with the profile
					// cipher; the stream is closed in the finally block whether or not decryption
					// succeeds.
					String resourceName = String.format( "%s.xml", item.getResourceId() );
					InputStream zipStream = jarFile.getInputStream( resourceName );
					String xml;
					try
					{
						xml = new String( TripleDESEncryptorDecryptor.decrypt( zipStream, profileProperties
								.getCipher() ) );
					}
					finally
					{
						IOUtil.close( zipStream );
					}

					InputSource source = new InputSource( new StringReader( xml ) );
					ArrayList<eSelectionOptionGroup> optionGroups = new eSelections( source ).getOptionGroupObjects();

					// Only the first option group becomes the passage, and its first question
					// supplies the correct response used when scoring.
					PassageOptions options = new PassageOptions( optionGroups.get( 0 ) );
					TestEngine.this.loadPassage( options, catInitProps, catSectionOptions, jarFile, null, 1, 1, null,
							new HashMap<String, String>() );
					// The last page in the list is taken as the page built for this item.
					currentCatPage = pages.get( pages.size() - 1 );
					currentCatResponseItem = itemMap.get( currentCatPage.responseItemIds.get( 0 ) );
					currentCatQuestionOptions = options.getQuestion( 0 );
					navigateTo( currentCatPage, null );
					uiComponents.getWizardController().hideWaitPane();
				}
				catch( Exception e )
				{
					TestWizard.logError( e );
					e.printStackTrace();
					uiComponents.getWizardController().hideWaitPane();
					// On any failure the user can only retry, and OK reloads the same item.
					uiComponents.getWizardController().showOkMessage( "The question could not be loaded. Click OK to try again.",
							new OkMessageHandler()
							{
								public void ok()
								{
									uiComponents.getWizardController().showWaitPane();
									showCatItem( item );
								}
							} );
				}
			}
		} );
	}

	public Page getCurrentPage()
	{
		// Null before the first navigation, so callers that dereference it assume a page is
		// showing.
		return ( currentPageIndex >= 0 ) ? pages.get( currentPageIndex ) : null;
	}

	public int getPageCount()
	{
		return pages.size();
	}

	public Page getPage( int pageNumber )
	{
		// Zero-based position, matching Page.pageIndex.
		return pages.get( pageNumber );
	}

	public void responseChanged( String itemId )
	{
		ResponseItemInfo itemInfo = itemMap.get( itemId );
		// One response model may encode several values under different item ids, and each one is
		// stored separately.
		EncodedResponse resp = itemInfo.responseModel.getEncodedResponse();

		// response may contain multiple values from multiple fields
		for( int i = 0; i < resp.getValueCount(); ++i )
			responseStore.setResponse( resp.getItemId( i ), resp.getValue( i ) );

		if( statusScreenEnabled )
		{
			String[] startingItemIds = itemInfo.responseModel.getStatusIds();
			for( int i = 0; i < startingItemIds.length; ++i )
			{
				uiComponents.getStatusScreen().responseItemUpdated( itemInfo );
			}
		}
	}

	public void userRequestedCompleteTest()
	{
		// determine if all questions have been answered
		if( isCat )
		{
			completeTest();
		}
		else
		{
			int unanswereds = 0;

			// Counts unanswered status ids across every item so the first confirmation can differ:
			// message 2 when everything is answered, otherwise message 1.
			Iterator<String> itemIdsIterator = itemMap.keySet().iterator();
			while( itemIdsIterator.hasNext() )
			{
				ResponseItemInfo itemInfo = itemMap.get( itemIdsIterator.next() );
				ResponseItemModel responseModel = itemInfo.responseModel;

				int statusCount = responseModel.getStatusIdCount();
				for( int j = 0; j < statusCount; ++j )
				{
					if( !responseModel.isAnswered( j ) ) ++unanswereds;
				}
			}

			short messageId = (short) ( ( unanswereds == 0 ) ? 2 : 1 );
			uiComponents.getWizardController().showYesNoMessage( messageId, new YesMessageHandler()
			{
				public void yes()
				{
					// A second confirmation, message 3, must also be accepted before completeTest
					// runs.
					uiComponents.getWizardController().showYesNoMessage( (short) 3,
							new YesMessageHandler()
							{
								public void yes()
								{
									completeTest();
								}
							} );
				}
			} );

			JavaUtil.logInfo( logger, "Showing the first test submit confirmation message." );
		}
	}

	public void userRequestedPause()
	{
		// The pause timeout, when enabled, starts after the confirmation is shown, and either
		// answer stops it; if the user does not answer in time, the timer pauses the test itself.
		uiComponents.getToolBar().selectDefaultCursor();
		uiComponents.getWizardController().showYesNoMessage( (short) 0, new YesNoMessageHandler()
		{
			public void yes()
			{
				if( TestResources.getBoolean( "enablePauseTimeOut" ) )
					stopPauseTimer();

				pauseTest();
			}

			public void no()
			{
				if( TestResources.getBoolean( "enablePauseTimeOut" ) )
					stopPauseTimer();

				uiComponents.getWizardController().showScreen( uiComponents.getTestPanel().getName() );
			}
		} );

		// start the timer to auto pause the test
		if( TestResources.getBoolean( "enablePauseTimeOut" ) )
			startPauseTimer();
	}

	public void userRequestedClearResponse()
	{
		Page currentPage = getCurrentPage();
		// Clears the models of every item on the current page, not just one.
		for( String itemId : currentPage.responseItemIds )
		{
			ResponseItemInfo itemInfo = itemMap.get( itemId );
			itemInfo.responseModel.clearResponse();
		}
	}

	public void userRequestedTogglePageBookmark()
	{
		Page currentPage = getCurrentPage();
		// Flips the bookmark on the current page.
		currentPage.setBookmarked( !currentPage.isBookmarked() );
	}

	public void completeTest()
	{
		final WizardController wizard = uiComponents.getWizardController();
		// Handles the submission outcome for a user-driven completion: success shows message 4,
		// then the score screen or the staging screen; responses not saved offer a retry;
		// responses saved locally close the window with message 23 or 51, depending on whether the
		// configured location was used.
		completeTest( new Callback<Task<?>>()
		{
			@Override
			public void invoke( final Task<?> sendResponseTask )
			{
				JavaUtil.logInfo( logger, "Hiding wait pane." );
				wizard.hideWaitPane();

				if( sendResponseTask.wasSuccessful() )
				{
					wizard.showOkMessage( (short) 4, new OkMessageHandler()
					{
						public void ok()
						{
							if( TestResources.getBoolean( "enableScoreScreen" ) )
								showScoreScreen();
							else
								testCompleted();
						}
					} );
				}
				else if( sendResponseTask.getError() instanceof ServerInterface.SendResponseException )
				{
					ServerInterface.SendResponseException e = (ServerInterface.SendResponseException) sendResponseTask
							.getError();

					if( !e.wereResponsesSaved() )
					{
						wizard.showMessage( (short) 25, new MessageOptions( "Try Again",
								new SingleOptionMessageHandler()
								{
									public void option1()
									{
										// try submitting the test again
										completeTest();
									}
								} ) );
					}
					else if( e.wereResponsesSavedToConfiguredLocation() )
					{
						wizard.showOkMessage( (short) 23, new OkMessageHandler()
						{
							public void ok()
							{
								// the responses were saved to the configured location, close the wizard
								wizard.closeWindow();
							}
						} );
					}
					else
					{
						wizard.showOkMessage( (short) 51, new OkMessageHandler()
						{
							public void ok()
							{
								// the responses were saved, but not to the configured location
								wizard.closeWindow();
							}
						} );
					}
				}
				else
				{
					wizard.showMessage( (short) 25, new MessageOptions( "Try Again",
							new SingleOptionMessageHandler()
							{
								public void option1()
								{
									// try submitting the test again
									completeTest();
								}
							} ) );
				}
			}
		} );
	}

	public void completeTest( final Callback<Task<?>> callback )
	{
		final WizardController wizard = uiComponents.getWizardController();

		// The heartbeat and countdown stop first so no tick sends responses or fires expiry while
		// the final submission is under way.
		stopResponseTimer();

		JavaUtil.logInfo( logger, "Showing wait pane." );
		stopTestTimer();

		wizard.showWaitPane();

		// Takes the current page before flushing, so its last answers and time are recorded.
		Page lastPage = getCurrentPage();
		updateCurrentItemResponse();
		updateTimeSpentOnItem( lastPage );

		Callback<Task<?>> completeTest = new Callback<Task<?>>()
		{
			public void invoke( Task<?> task )
			{
				// remove all the response backup files
				responseStore.cleanupResponseBackupFiles();
				// The backup files are removed before the final send, and the send runs whether or
				// not the backup save succeeded, since the callback ignores that task's result.
				final Task<?> sendResponseTask = responseStore.sendResponses( true, false );
				sendResponseTask.setNotifyOnEventDispatch( true );
				sendResponseTask.addEventListener( new GenericEventListener()
				{
					public void eventOccurred( GenericEvent event )
					{
						wizard.hideWaitPane();
						callback.invoke( sendResponseTask );
					}
				} );
			}
		};
		// With backups enabled a last backup is written first; otherwise an empty task stands in
		// so the same callback runs.
		if( TestResources.getBoolean( "enableResponseBackup" ) )
			saveFinalResponseBackup( completeTest );
		else
			completeTest.invoke( Task.createEmptyTask( "Save response backup <empty>" ) );
	}

	public void pauseTest()
	{
		// Pausing mirrors completion but sends with the pause flag; success exits the wizard,
		// locally saved responses show message 50 or 52 before exiting, and a retry runs pauseTest
		// again, which stops the already stopped timers once more.
		uiComponents.getWizardController().showWaitPane();

		stopResponseTimer();
		stopTestTimer();

		updateCurrentItemResponse();
		updateTimeSpentOnItem( getCurrentPage() );

		Callback<Task<?>> callback = new Callback<Task<?>>()
		{
			@Override
			public void invoke( Task<?> task )
			{
				// remove all the response backup files
				responseStore.cleanupResponseBackupFiles();
				final Task<?> sendResponseTask = responseStore.sendResponses( false, true );
				sendResponseTask.setNotifyOnEventDispatch( true );
				sendResponseTask.setNotifyOnEventDispatch( true );
				sendResponseTask.addEventListener( new GenericEventListener()
				{
					public void eventOccurred( GenericEvent event )
					{
						uiComponents.getWizardController().hideWaitPane();

						if( sendResponseTask.wasSuccessful() )
						{
							JavaUtil.logInfo( logger, "pausing the test." );
							TestWizard.exitWizard();
						}
						else if( sendResponseTask.getError() instanceof ServerInterface.SendResponseException )
						{
							ServerInterface.SendResponseException e = (ServerInterface.SendResponseException) sendResponseTask
									.getError();

							if( !e.wereResponsesSaved() )
							{
								uiComponents.getWizardController().showMessage( (short) 25,
										new MessageOptions( "Try Again", new SingleOptionMessageHandler()
										{
											@Override
											public void option1()
											{
												pauseTest();
											}
										} ) );
							}
							else if( e.wereResponsesSavedToConfiguredLocation() )
							{
								JavaUtil.logSevere( logger,
										"No network connection while pausing the test. Saved the responses locally." );
								uiComponents.getWizardController().showOkMessage(
										(short) 50, new OkMessageHandler()
										{
											public void ok()
											{
												// the responses were saved to the configured
												// location, exit the wizard
												JavaUtil.logInfo( logger, "pausing the test." );
												TestWizard.exitWizard();
											}
										} );
							}
							else
							{
								uiComponents.getWizardController().showOkMessage( (short) 52,
										new OkMessageHandler()
										{
											public void ok()
											{
												// the responses were saved, but not to the
												// configured location
												JavaUtil.logInfo( logger, "pausing the test." );
												TestWizard.exitWizard();
											}
										} );
							}
						}
						else
						{
							uiComponents.getWizardController().showMessage( (short) 25,
									new MessageOptions( "Try Again", new SingleOptionMessageHandler()
									{
										@Override
										public void option1()
										{
											pauseTest();
										}
									} ) );
						}
					}
				} );
			}
		};

		if( TestResources.getBoolean( "enableResponseBackup" ) )
			saveFinalResponseBackup( callback );
		else
			callback.invoke( Task.createEmptyTask( "Save response backup <empty>" ) );
	}

	private void saveFinalResponseBackup( final Callback<Task<?>> callback )
	{
		// The callback receives the backup task once it reports back, whatever its outcome.
		final Task<?> saveResponseTask = responseStore.saveResponseBackup();
		saveResponseTask.setNotifyOnEventDispatch( true );
		saveResponseTask.addEventListener( new GenericEventListener()
		{
			public void eventOccurred( GenericEvent event )
			{
				callback.invoke( saveResponseTask );
			}
		} );
	}

	public void userRequestedPlayTts()
	{
		// The three user requests forward directly to the TTS methods.
		playTts();
	}

	public void userRequestedStopTts()
	{
		stopTts();
	}

	public void userRequestedPauseTts()
	{
		pauseTts();
	}

	public void playTts()
	{
		Page currentPage = getCurrentPage();
		// The message is built from the current page's passage model, and the play button hides
		// while speech plays and reappears on stop or pause.
		initComponents.getTtsController().setCurrentMessage(
				currentPage.passage.getModel().getTtsMessage( currentPage ) );
		initComponents.getTtsController().play();
		uiComponents.getToolBar().showPlayTtsButton( false );
	}

	public void stopTts()
	{
		initComponents.getTtsController().stop();
		uiComponents.getToolBar().showPlayTtsButton( true );
	}

	public void pauseTts()
	{
		initComponents.getTtsController().pause();
		uiComponents.getToolBar().showPlayTtsButton( true );
	}

	private void testTimerExpired()
	{
		final WizardController wizard = uiComponents.getWizardController();
		// Runs on the Swing thread from a countdown tick and submits like completeTest, but with
		// messages 44, 45 and 53, and a retry runs this method again instead of completeTest.
		completeTest( new Callback<Task<?>>()
		{
			public void invoke( final Task<?> sendResponseTask )
			{
				if( sendResponseTask.wasSuccessful() )
				{
					wizard.showOkMessage( (short) 44, new OkMessageHandler()
					{
						public void ok()
						{
							if( TestResources.getBoolean( "enableScoreScreen" ) )
								showScoreScreen();
							else
								testCompleted();
						}
					} );
				}
				else if( sendResponseTask.getError() instanceof ServerInterface.SendResponseException )
				{
					ServerInterface.SendResponseException e = (ServerInterface.SendResponseException) sendResponseTask
							.getError();

					if( !e.wereResponsesSaved() )
					{
						wizard.showMessage( (short) 25, new MessageOptions( "Try Again",
								new SingleOptionMessageHandler()
								{
									public void option1()
									{
										testTimerExpired();
									}
								} ) );
					}
					else if( e.wereResponsesSavedToConfiguredLocation() )
					{
						wizard.showOkMessage( (short) 45, new OkMessageHandler()
						{
							public void ok()
							{
								// the responses were saved to the configured location, close the wizard
								wizard.closeWindow();
							}
						} );
					}
					else
					{
						wizard.showOkMessage( (short) 53,
								new OkMessageHandler()
								{
									public void ok()
									{
										// the responses were saved, but not to the configured location
										wizard.closeWindow();
									}
								} );
					}
				}
				else
				{
					wizard.showMessage( (short) 25, new MessageOptions( "Try Again",
							new SingleOptionMessageHandler()
							{
								public void option1()
								{
									testTimerExpired();
								}
							} ) );
				}
			}
		} );
	}

	private void showScoreScreen()
	{
		// show a system wait cursor (hour glass) and retrieve the xhtml asynchronously
		final WizardController wizard = uiComponents.getWizardController();
		// The raw score XHTML is fetched asynchronously while the wait pane shows.
		wizard.showWaitPane();
		final Task<?> getScoreTask = initComponents.getServerInterface().getRawScoreXhtml();
		getScoreTask.setNotifyOnEventDispatch( true );
		getScoreTask.addListener( new GenericEventListener()
		{
			public void eventOccurred( GenericEvent event )
			{
				// remove the hour glass cursor
				wizard.hideWaitPane();

				try
				{
					// A failed fetch shows message 54 and then closes the window.
					if( !getScoreTask.wasSuccessful() )
					{
						// should not happen, but the error condition needs handling just the same
						wizard.showOkMessage( (short) 54, new OkMessageHandler()
						{
							public void ok()
							{
								wizard.closeWindow();
							}
						} );
						return;
					}

					final JLayeredPane layeredPane = uiComponents.getRootPane().getLayeredPane();

					// The score screen covers the whole layered pane on the popup layer; its OK
					// listener removes it and only then marks the test complete.
					final ScoreScreen scoreScreen = new ScoreScreen( (Document) getScoreTask.getResult(),
							profileProperties.getTestName(), profileProperties.getStudentName(), uiComponents
									.getWizardController().getTestWizard().getCurrentSessionResources()
									.getSessionName(), (byte) 0 );

					scoreScreen.addOkListener( new GenericEventListener()
					{
						public void eventOccurred( GenericEvent event )
						{
							layeredPane.remove( scoreScreen );
							layeredPane.repaint();

							testCompleted();
						}
					} );

					scoreScreen.setSize( layeredPane.getSize() );
					scoreScreen.setLocation( 0, 0 );

					layeredPane.add( scoreScreen, JLayeredPane.POPUP_LAYER );
					layeredPane.repaint();

					scoreScreen.installShortcuts();
				}
				catch( Exception e )
				{
					TestWizard.logError( e );
					e.printStackTrace();
				}
			}
		} );
	}

	private void testCompleted()
	{
		JavaUtil.logInfo( logger, "Test is completed." );
		// Marks the session complete before returning to the staging screen.
		sessionResources.setComplete( true );
		clearResources();
		uiComponents.getWizardController().getTestWizard().showStagingScreen();
	}

	private void testTimerUpdate( long timeLeft )
	{
		// Save the time left in responseStore
		responseStore.setTimeLeft( new TimeSpan( timeLeft * 1000 * 10 ) );
	}

	public boolean isSample()
	{
		// Only testType 1 counts as a sample, and only 0 counts as a test, so time spent on items
		// is recorded only when the type is 0.
		return testType == 1;
	}

	public boolean isTest()
	{
		return testType == 0;
	}

	// return content area defined in profile (math, read etc.)
	public String getTestType()
	{
		// Returns the profile's content area as a string, not the testType byte.
		return profileProperties.getContentArea();
	}

	public TestUiComponents getTestUiComponents()
	{
		return uiComponents;
	}

	public void setTestUiComponents( TestUiComponents components )
	{
		uiComponents = components;
	}

	public TestInitializationComponents getTestInitializationComponents()
	{
		return initComponents;
	}

	public void setTestInitializationComponents( TestInitializationComponents components )
	{
		initComponents = components;
	}

	public long getTimeLeft()
	{
		return timeLeft;
	}

	public ToolAccommodations getToolAccommodations()
	{
		return toolAccommodations;
	}

	public TestOptions getTestOptions()
	{
		return testOptions;
	}

	public List<ResponseItemInfo> getCurrentResponseItems()
	{
		// Builds a new list on each call, in the order of the current page's item ids.
		List<ResponseItemInfo> responseItems = new ArrayList<ResponseItemInfo>();
		Page currentPage = getCurrentPage();
		for( String itemId : currentPage.responseItemIds )
		{
			ResponseItemInfo itemInfo = itemMap.get( itemId );
			responseItems.add( itemInfo );
		}
		return responseItems;
	}

	private void updateCurrentItemResponse()
	{
		Page currentPage = getCurrentPage();
		for( String itemId : currentPage.responseItemIds )
		{
			ResponseItemInfo itemInfo = itemMap.get( itemId );
			ResponseItemModel responseModel = itemInfo.responseModel;
			ResponsePanelView responseView = itemInfo.responseView;
			EncodedResponse resp;

			// update the latest current item response first from the ui
			responseView.saveResponse();
			resp = responseModel.getEncodedResponse();

			// response may contain multiple values from multiple
			// fields
			for( int j = 0; j < resp.getValueCount(); ++j )
				responseStore.setResponse( resp.getItemId( j ), resp.getValue( j ) );

			if( statusScreenEnabled )
			{
				uiComponents.getStatusScreen().responseItemUpdated( itemInfo );
			}
		}
	}

	public Task<?> initialize( TestOptions testOptions, final ProgressListener listener,
			final String prefilledResponses, final boolean isSurvey )
	{
		this.testOptions = testOptions;
		// The status screen is off for CAT and whenever the review screen is disabled, and many
		// later decisions read this flag.
		statusScreenEnabled = !isCat && !testOptions.disableTestReviewScreen();

		final Task<?> initTask = Task.create( "Initialize Test" );

		// The loading runs on a worker thread and the returned task completes later, so callers
		// must wait for it before beginTest.
		SwingWorker.invokeOnWorker( "Initialize Test", new TryRunnable()
		{
			public void run() throws Exception
			{
				final TestInitializationProperties initProps = new TestInitializationProperties();

				HashMap<String, String> prefilledResponseMap = parsePrefilledResponses( prefilledResponses );

				// init responseStore
				responseStore = new ResponseStore( initComponents.getServerInterface(), profileProperties,
						sessionResources, testOptions, testType, isSurvey, prefilledResponseMap,
						new HashMap<String, TimeSpan>(), testOptions.getTimeLeft(), rootMediaNode );

				if( isCat )
				{
					// parse the answer keys of the prefilled responses
					HashMap<String, String> ansKeyHashMap = parsePrefilledKeys( prefilledResponses );

					for( String itemId : prefilledResponseMap.keySet() )
						if( !ansKeyHashMap.containsKey( itemId ) )
							throw new RuntimeException( "Prefilled response does not have a key." );

					net.dalviza.client.utilities.io.eJarFile src = SessionResources.getResourceJar();
					InputStream metaStream = null;
					Document doc;

					try
					{
						// The CAT metadata is the decrypted "<partId>.meta" entry of the session
						// jar, parsed as XML for the CatEngine.
						metaStream = src.getInputStream( String.format( "%s.meta", sessionResources.getPartId() ) );
						String xml = new String( TripleDESEncryptorDecryptor.decrypt( metaStream, profileProperties
								.getCipher() ) );
						doc = XmlUtil.parse( xml );
					}
					finally
					{
						IOUtil.close( metaStream );
					}

					// change the resources directory path to the items folder
					src.changeDirectory( "items" );

					// initialize the CAT engine
					catEngine = new CatEngine( doc );
					catResponses = new CatResponseSet();
					catInitProps = initProps;
					catSectionOptions = new SectionOptions( "1", 0, false, new WrappedArrayList<>() );

					for( CatItem item : catEngine.items() )
					{
						// Matched prefilled responses are removed from the map as they are scored
						// by exact string match against their key, so whatever remains belongs to
						// items that the metadata does not list.
						String r = prefilledResponseMap.remove( item.getItemId() );

						if( r != null )
						{
							String ak = ansKeyHashMap.get( item.getItemId() );
							if( ak == null )
								throw new RuntimeException( "Prefilled response does not have a key." );

							catResponses = catResponses.add( item, r.equals( ak ) );
						}
					}

					if( !prefilledResponseMap.isEmpty() )
						throw new RuntimeException(
								"Items in the prefilled responses were not found in the CAT metadata file." );

					String lastItemId = sessionResources.getLastItemViewed();

					// pass the responses from prefilled responses to the catResponse set
					catResponses = catEngine.initialize( catResponses, lastItemId, profileProperties
							.getRandomizeFixedForm() );

					for( int i = 0; i < catResponses.length(); ++i )
					{
						CatItem item = catResponses.getItem( i );
						initProps.getNextItemIndex();
						addPage( null, catSectionOptions, new WrappedArrayList<String>( new String[] {
								item.getItemId() } ) );
					}

					initializeResponseStore();
					listener.complete();
				}
				else
				{
					// A failure stores the error on the task and leaves through the label, and the
					// finally block completes the task on every path of this branch.
					initBlock:
					{
						try
						{
							// Load  the items
							loadItems( initTask, initProps, SessionResources.getResourceJar(), listener,
									prefilledResponseMap );

							// jump to the last item viewed
							Page lastPage = pages.get( 0 );
							if( sessionResources.hasLastItemViewed() )
							{
								String itemId = sessionResources.getLastItemViewed();
								ResponseItemInfo itemInfo = itemMap.get( itemId );
								lastPage = itemInfo.responseModel.getPage();
							}

							for( int i = lastPage.pageIndex; i < pages.size(); ++i )
							{
								final Page currentPage = pages.get( i );

								for( String itemId : currentPage.responseItemIds )
								{
									ResponseItemInfo itemInfo = itemMap.get( itemId );

									for( int j = 0; j < itemInfo.responseModel.getStatusIdCount(); ++j )
									{
										if( itemInfo.responseModel.isAnswered( j ) ) lastPage = currentPage;
									}
								}
							}

							// All pages up to the resume point count as viewed; for example, last
							// viewed on page 2 with answers on page 5 marks pages 0 to 5 viewed
							// and sets the count to 6.
							viewedPageCount = lastPage.pageIndex + 1;
							for( int i = 0; i <= lastPage.pageIndex; ++i )
								pages.get( i ).setViewed( true );

							initializeResponseStore();
						}
						catch( Exception e )
						{
							TestWizard.logError( e );
							initTask.setError( e );
							break initBlock;
						}
						finally
						{
							initTask.setComplete();
						}
					}
				}
			}

			// The CAT branch completes the task here; the linear branch completes it itself.
			public void onFinished()
			{
				if( isCat ) initTask.setComplete();
			}

			public void onError( Exception e )
			{
				TestWizard.logError( e );
				initTask.setError( e );
				initTask.setComplete();
			}
		} );

		return initTask;
	}

	private void initializeResponseStore()
	{
		// Seeds the store with each item's starting encoded values, such as prefilled ones, before
		// initializing it.
		for( String itemId : itemMap.keySet() )
		{
			EncodedResponse resp = itemMap.get( itemId ).responseModel.getEncodedResponse();
			for( int i = 0; i < resp.getValueCount(); ++i )
				responseStore.setInitialResponse( resp.getItemId( i ), resp.getValue( i ) );
		}
		responseStore.initialize();
	}

	public ResponseItemInfo getResponseItem( String itemId )
	{
		// Null for an item id that was never loaded.
		return itemMap.get( itemId );
	}

	public ResponseItemInfo getFirstResponseItem()
	{
		return itemMap.get( getCurrentPage().responseItemIds.get( 0 ) );
	}

	// PASSAGE STUFF

	public Page addPage( PassageController passage, SectionOptions section, Collection<String> responseItemIds )
	{
		// pageIndex is the current list size, so it always equals the page's position in pages.
		Page page = new Page( pages.size(), this, passage, section, responseItemIds );
		pages.add( page );
		return page;
	}

	public String getPageLabel( int firstIndex, int count, boolean isSample )
	{
		// Samples are labelled with letters and other pages with 1-based numbers; for example,
		// firstIndex 4 and count 3 with 20 items give "5-7 of 20", and sample 0 with count 2 gives
		// "Sample A-B".
		if( isSample )
		{
			if( count == 1 ) return String.format( "Sample %s", getSampleName( firstIndex ) );
			else
				return String.format( "Sample %s-%s", getSampleName( firstIndex ), getSampleName( firstIndex + count
						- 1 ) );
		}
		else
		{
			int total = isCat ? catEngine.getTestLength() : totalItemCount;
			if( count == 1 ) return String.format( "%d of %d", firstIndex + 1, total );
			else
				return String.format( "%d-%d of %d", firstIndex + 1, firstIndex + count, total );
		}
	}

	public void pageStatusChanged( Page page )
	{
		// Refreshes the status rows for the page's items, then the panel options, since bookmarks
		// and answers affect both.
		if( statusScreenEnabled )
		{
			for( String itemId : page.responseItemIds )
			{
				ResponseItemInfo itemInfo = itemMap.get( itemId );
				uiComponents.getStatusScreen().responseItemUpdated( itemInfo );
			}
		}
		updateTestPanelOptions();
	}

	private String getSampleName( int sampleIndex )
	{
		// Indexes 0 to 25 map to A to Z; larger indexes are written in base 26 with A as zero, so
		// 27 gives "BB".
		if( sampleIndex < 26 ) return Character.toString( (char) ( (int) 'A' + sampleIndex ) );
		StringBuilder sb = new StringBuilder();

		while( sampleIndex > 0 )
		{
			sb.append( Character.toString( (char) ( ( (int) 'A' + sampleIndex % 26 ) ) ) );
			sampleIndex /= 26;
		}
		sb.reverse();
		return sb.toString();
	}

	private void updateTimeSpentOnItem( Page page )
	{
		// Only real tests record time; the elapsed span is charged to the page's first item, for
		// example start 10000 and now 25000 adds 15000 as the last TimeSpan argument.
		if( isTest() )
		{
			long currentPageEndTime = System.currentTimeMillis();
			long pageDuration = currentPageEndTime - currentPageStartTime;
			responseStore.addTimeSpentOnItem( page.responseItemIds.get( 0 ), new TimeSpan( 0L, 0L, 0L, 0L, pageDuration ) );
			// Moving the start time forward keeps repeated calls from charging the same span
			// twice.
			currentPageStartTime = currentPageEndTime;
		}
	}

	private void loadItems( Task<?> initTask, final TestInitializationProperties initProps,
			net.dalviza.client.utilities.io.eJarFile jarFile, final ProgressListener listener,
			HashMap<String, String> prefilledResponsesMap ) throws Exception
	{
		// count the number of items to be initialized
		int passageCount = 0;
		int questionCount = 0;

		// A first pass counts passages and questions so progress can be reported against the
		// passage total before anything loads.
		for( SectionOptions section : testOptions.getSections() )
		{
			for( int i = 0; i < section.getPassageCount(); ++i )
			{
				PassageOptions passage = section.getPassage( i );

				++passageCount;
				questionCount += passage.getQuestionCount();
			}
		}

		listener.begin( passageCount );
		// Shared across passages, this counter advances once for each loaded question.
		Pointer.IntPointer sharedItemIndex = new Pointer.IntPointer( 0 );
		int currentPassageIndex = 0;
		for( SectionOptions section : testOptions.getSections() )
		{
			for( int passageIndex = 0; passageIndex < section.getPassageCount(); ++passageIndex )
			{
				PassageOptions options = section.getPassage( passageIndex );
				loadPassage( options, initProps, section, jarFile, sharedItemIndex, questionCount, passageCount,
						listener, prefilledResponsesMap );

				listener.progress( ++currentPassageIndex, passageCount );
			}
		}
		// The totals are read from the initialization properties only after every passage is
		// loaded.
		totalItemCount = initProps.getItemCount();
		totalSampleCount = initProps.getSampleCount();
		listener.complete();
	}

	private void loadPassage( final PassageOptions options, final TestInitializationProperties initProps,
			final SectionOptions section, net.dalviza.client.utilities.io.eJarFile jarFile,
			Pointer.IntPointer sharedItemIndex, int questionCount, int passageCount, final ProgressListener listener,
			HashMap<String, String> prefilledResponsesMap ) throws Exception
	{
		// Each passage gets its own model, view and controller, and every question is registered
		// in itemMap before the model and view initialize.
		final PassageModel model = new PassageModel( uiComponents.getTestPanel().getTestPanelModel(), section, options );
		final PassageView view = new PassageView( this, uiComponents.getTestPanel() );
		final PassageController controller = new PassageController( model, view );

		ArrayList<ResponseItemInfo> responseItems = new ArrayList<ResponseItemInfo>();
		for( int i = 0; i < options.getQuestionCount(); ++i )
		{
			QuestionOptions q = options.getQuestion( i );
			ResponseItemInfo itemInfo = loadItem( q, initProps );
			controller.addItem( itemInfo.responseModel, itemInfo.responseView );

			responseItems.add( itemInfo );
			if( sharedItemIndex != null )
			{
				++sharedItemIndex.value;
			}
		}

		// The model receives the prefilled answers and the engine; the view then gets the jar and
		// panel size to build its content.
		model.initialize( prefilledResponsesMap, initProps, this );
		view.initialize( this, initProps, uiComponents, initComponents, jarFile, uiComponents
				.getTestPanel().getContentPanelSize() );

		MediaNode node = view.getMediaNode();
		// Only media nodes that contain files join the root media tree.
		if( node.getMediaFileCount() > 0 ) rootMediaNode.addChild( node );
	}

	private ResponseItemInfo loadItem( QuestionOptions o, TestInitializationProperties initProps ) throws Exception
	{
		// Instantiate the response model
		Pair<?, ?> pair = ResponseUI.getResponseComponent( o, initProps );
		String itemId = ( (ResponseItemModel) pair.first ).getItemId();
		ResponseItemInfo itemInfo = new ResponseItemInfo( itemId, (ResponseItemModel) pair.first,
				(ResponsePanelView) pair.second );
		itemMap.put( itemId, itemInfo );
		return itemInfo;
	}

	private HashMap<String, String> parsePrefilledResponses( String prefilledResponses )
			throws ParserConfigurationException, SAXException, IOException
	{
		// A null string means no prefilled responses; children lacking item_id or response are
		// skipped, and for a repeated item id the later value wins.
		if( prefilledResponses == null ) return new HashMap<String, String>();

		StringReader reader = new StringReader( prefilledResponses );
		InputSource source = new InputSource( reader );
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so no external entities are resolved
		builderFactory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		Document doc = builder.parse( source );
		Element rootElement = doc.getDocumentElement();
		HashMap<String, String> responseMap = new HashMap<String, String>();
		for( Element child : XmlUtil.getChildElements( rootElement ) )
		{
			if( !child.hasAttribute( "item_id" ) || !child.hasAttribute( "response" ) ) continue;
			responseMap.put( child.getAttribute( "item_id" ), child.getAttribute( "response" ) );
		}

		return responseMap;
	}

	// the CAT engine needs an answer key to decide whether a prefilled
	// response is correct or incorrect
	private HashMap<String, String> parsePrefilledKeys( String prefilledResponsesKeys )
			throws ParserConfigurationException, SAXException, IOException
	{
		// Uses the same filter as parsePrefilledResponses but keeps ans_key as the value, so keys
		// exist for exactly the items that yielded responses, which initialize relies on.
		if( prefilledResponsesKeys == null ) return new HashMap<String, String>();

		StringReader reader = new StringReader( prefilledResponsesKeys );
		InputSource source = new InputSource( reader );
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so no external entities are resolved
		builderFactory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		Document doc = builder.parse( source );
		Element rootElement = doc.getDocumentElement();
		HashMap<String, String> responseMap = new HashMap<String, String>();
		for( Element child : XmlUtil.getChildElements( rootElement ) )
		{
			if( !child.hasAttribute( "item_id" ) || !child.hasAttribute( "response" ) ) continue;
			responseMap.put( child.getAttribute( "item_id" ), child.getAttribute( "ans_key" ) );
		}

		return responseMap;
	}

	private void startTestTimer()
	{
		// The end time is fixed once, and each tick recomputes the remaining time from it, so late
		// wakeups do not add up to drift.
		final long endTime = System.currentTimeMillis() + timeLeft;

		stopTestTimer = false;
		timerThread = new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				synchronized( timerThread )
				{
					long currentTime = System.currentTimeMillis();
					long lastTime = currentTime;
					long currentTimeLeft = endTime - currentTime;

					while( !stopTestTimer )
					{
						while( !stopTestTimer && lastTime == ( currentTime = System.currentTimeMillis() ) )
						{
							// The sleep is the remainder of the time left within the current
							// second; for example, 5400 ms left sleeps 400 ms.
							long _sleepTime = currentTimeLeft % 1000; // sleeps increment
																						// backwards to next
																						// second
							try
							{
								Thread.sleep( _sleepTime );
							}
							catch( InterruptedException e )
							{
								TestWizard.logError( e );
							}
						}

						if( stopTestTimer ) break;
						currentTimeLeft = endTime - currentTime;

						final long _currentTimeLeft = currentTimeLeft;

						// Each tick runs on the Swing thread and waits, so the store and the
						// expiry handling never run alongside UI work.
						SwingWorker.invokeAndWait( new Runnable()
						{
							public void run()
							{
								// The flag is checked again because it may have been set while
								// this runnable was queued.
								if( stopTestTimer )
									return;
								if( _currentTimeLeft <= 0 )
								{
									// The flag is set before expiry handling, so later ticks do
									// nothing and expiry fires only once.
									stopTestTimer = true;
									testTimerExpired();
								}
								else
									testTimerUpdate( _currentTimeLeft );
							}
						} );
					}
				}
			}
		} );

		timerThread.start();
	}

	private void stopTestTimer()
	{
		// The timer thread is not waited for: a tick may be waiting for the Swing thread, which
		// calls this. A tick still queued sees the flag and does nothing.
		stopTestTimer = true;
	}

	private void startPauseTimer()
	{
		// The timeout is read from the test resources in milliseconds and fixed as an absolute end
		// time.
		final long timeOut = Long.parseLong( TestResources.getString( "pauseScreenTimeOut" ) );
		final long endTime = System.currentTimeMillis() + timeOut;

		stopPauseTimer = false;

		pauseTimerThread = new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				synchronized( pauseTimerThread )
				{
					long currentTime;

					while( !stopPauseTimer )
					{
						// The wait is on the thread object's monitor, and the loop tolerates early
						// wakeups by re-checking both the flag and the clock.
						if( endTime <= ( currentTime = System.currentTimeMillis() ) ) break;
						JavaUtil.wait( pauseTimerThread, endTime - currentTime );
					}

					// When the time runs out without a stop, the test is paused on the Swing
					// thread.
					if( !stopPauseTimer )
					{
						SwingWorker.invokeAndWait( new Runnable()
						{
							public void run()
							{
								pauseTest();
							}
						} );
					}
				}
			}
		} );
		pauseTimerThread.start();
	}

	private void stopPauseTimer()
	{
		// The flag is set first, then notifyAll wakes the waiting thread, and the join waits until
		// it has exited.
		stopPauseTimer = true;
		if( pauseTimerThread != null )
		{
			synchronized( pauseTimerThread )
			{
				pauseTimerThread.notifyAll();
			}

			JavaUtil.join( pauseTimerThread );
		}
	}

	/**
	 * Links an item id with its response model and view, and is the value type of itemMap; all
	 * three fields are final.
	 */
	public static class ResponseItemInfo
	{
		public ResponseItemInfo( String itemId, ResponseItemModel responseModel, ResponsePanelView responseView )
		{
			this.itemId = itemId;
			this.responseModel = responseModel;
			this.responseView = responseView;
		}

		public final String				itemId;
		public final ResponseItemModel	responseModel;
		public final ResponsePanelView	responseView;
	}
}
