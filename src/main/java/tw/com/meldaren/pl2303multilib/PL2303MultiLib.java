/*
 * Drives up to four USB serial adapters through Android's USB host API, each held in a numbered
 * slot across parallel arrays. PL2303Enumerate matches attached devices by VID:PID and either asks
 * for permission or starts a background thread that claims an interface and fills the lowest free
 * slot. A broadcast receiver handles later permission grants and detaches. Opening a slot
 * identifies the chip with vendor control transfers, sends line coding and flow control, and, if
 * readers are enabled, starts a thread that polls bulk IN data into a bounded queue. PL2303Read
 * drains that queue, PL2303Write sends bulk chunks, and other methods set GPIO, PWM and modem
 * lines.
 */
package tw.com.meldaren.pl2303multilib;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Public deviceID parameters are slot indexes into deviceInfos, deviceConnected, deviceOpened,
 * readerEnabled and deviceBuffers, which all have MAX_DEVICES entries. Slots are filled
 * lowest-first and keep their index until detach or release.
 */
@SuppressWarnings( "unused" )
public class PL2303MultiLib
{
	// ==================================================================================
	// Public Declaration - UART setting parameters
	// ==================================================================================
	public static final int PL2303HXD_DCD_ON		=	0x01;	// DCD - Data Carrier Detect
	public static final int PL2303HXD_DSR_ON		=	0x02;	// DSR - Data Set Ready
	public static final int PL2303HXD_RI_ON			=	0x08;	// RI - Ring Indicator
	public static final int PL2303HXD_CTS_ON		=	0x80;	// CTS - Clear To Send

	/**
	 * applyUartSettings maps each BaudRate constant to the value here with the same digits and
	 * sends it little-endian as the first four line-coding bytes; BAUD0 goes out as a rate of
	 * zero.
	 */
	public static final int BAUD0					=	0;	
	public static final int BAUD75					=	75;	
	public static final int BAUD150					=	150;	
	public static final int BAUD300					=	300;	
	public static final int BAUD600					=	600;	
	public static final int BAUD1200				=	1200;	
	public static final int BAUD1800				=	1800;	
	public static final int BAUD2400				=	2400;	
	public static final int BAUD4800				=	4800;	
	public static final int BAUD9600				=	9600;	
	public static final int BAUD14400				=	14400;	
	public static final int BAUD19200				=	19200;	
	public static final int BAUD38400				=	38400;	
	public static final int BAUD57600				=	57600;	
	public static final int BAUD115200				=	115200;	
	public static final int BAUD230400				=	230400;	
	public static final int BAUD460800				=	460800;	
	public static final int BAUD614400				=	614400;	
	public static final int BAUD921600				=	921600;	
	public static final int BAUD1228800				=	1228800;	
	public static final int BAUD2457600				=	2457600;	
	public static final int BAUD3000000				=	3000000;	
	public static final int BAUD6000000				=	6000000;	

	/**
	 * Each constant maps one-to-one to a BAUD value in applyUartSettings and to one of six polling
	 * intervals in applyReadInterval.
	 */
	public enum BaudRate	{
		B0, B75, B150,
		B300, B600, B1200, B1800, B2400, B4800,
		B9600, B14400, B19200, B38400, B57600, B115200,
		B230400, B460800, B614400, B921600,
		B1228800, B2457600, B3000000, B6000000
	}

	// Data bit Allowed values are 5,6,7,8
	public enum DataBits	{
		/**
		 * applyUartSettings writes the digit itself, 5 to 8, into line-coding byte 6.
		 */
		D5, D6, D7, D8
	}

	// Stop bit
	public enum StopBits	{
		/**
		 * S1 is sent as line-coding value 0 and S2 as 2, the one-stop-bit and two-stop-bit codes
		 * of the USB CDC line-coding format.
		 */
		S1, S2			
	}

	// Parity
	public enum Parity	{
		/**
		 * Sent as line-coding byte 5: NONE as 0, ODD as 1, EVEN as 2.
		 */
		NONE, ODD, EVEN				
	}
		
	// Flow Control
	public enum FlowControl	{
		/**
		 * OFF, RTSCTS and XONXOFF each write vendor registers 0, 1 and 2. DTRDSR and RTSCTSDTRDSR
		 * write them only on chip type C and otherwise succeed without writes, and RFRCTS writes
		 * nothing. XONXOFF set through an open or setup call also makes the reader consume bytes
		 * 17 and 19.
		 */
		OFF, RTSCTS, RFRCTS, DTRDSR, RTSCTSDTRDSR, XONXOFF			  				     
	}
	
// =================================================================================		
	// Constants
	// Local constant declarations. 
// =================================================================================		
	private static final String			LOG_TAG = "PL2303MultiLib";
	private static final int			BAUD_INDEX_NONE		= 0;
	private static final int			BAUD_INDEX_ONE		= 1;
	private static final int			BAUD_INDEX_TWO		= 2;
	private static final int			INDEX_ONE			= 1;
	private static final int			INDEX_TWO			= 2;
	/**
	 * Rates above this are refused by applyUartSettings only when the chip type passed in is 0.
	 */
	private static final int			MAX_STANDARD_BAUD	= BAUD1228800;
	
	private static final boolean 		DEBUG_ENABLED	=	false;
	private static final boolean 		DEBUG_TRACE		=	false;
	private static final boolean 		DEBUG_DUMP		=	false;
	
	// Library version.
	private static String LIBRARY_VERSION				=	"0.0.1.19";
	
// =================================================================================	
	// USB Vendor Requests
	private static final int HOST_TO_DEVICE_CLASS			=	0x21;
	/**
	 * The request types here follow the USB bmRequestType encoding: 0x21 is a host-to-device class
	 * request to an interface, 0xA1 its device-to-host form, 0x40 a host-to-device vendor request
	 * and 0xC0 a device-to-host vendor request.
	 */
	private static final int SET_CONTROL_LINE_REQUEST		=	0x22;
	private static final int REQUEST_TYPE_OUT_INTERFACE_ALT	=	HOST_TO_DEVICE_CLASS;
	/**
	 * applyUartSettings sends REQUEST_SET_LINE_CODING with the seven-byte buffer and then
	 * REQUEST_SET_CONTROL_LINE with no data, in that order. SET_CONTROL_LINE_REQUEST is the
	 * request the DTR and RTS setters send.
	 */
	private static final int REQUEST_SET_LINE_CODING		=	0x20;
	private static final int REQUEST_TYPE_OUT_STATUS		=	HOST_TO_DEVICE_CLASS;
	private static final int REQUEST_SET_CONTROL_LINE		=	0x23;		  
	private static final int REQUEST_NONE					=	0x00;
	private static final int REQUEST_TYPE_IN_CLASS			=	0xA1;
	private static final int REQUEST_TYPE_OUT_INTERFACE		=	HOST_TO_DEVICE_CLASS;
	/**
	 * Vendor writes carry the register address in wValue and the new value in wIndex with no data
	 * stage. Vendor reads carry the address in wValue and return one byte; see writeVendorRegister
	 * and readVendorRegister.
	 */
	private static final int REQUEST_TYPE_VENDOR_OUT		=	0x40;
	private static final int REQUEST_VENDOR_WRITE			=	0x01;
	private static final int REQUEST_TYPE_VENDOR_IN			=	0xC0;
	private static final int REQUEST_VENDOR_READ			=	0x01;
	
	/**
	 * initVendorRegisters writes zero to both of these addresses before it sets registers 0 to 2.
	 */
	private static final int GPIO_READ_REGISTER		=	0x808;
	private static final int GPIO_WRITE_REGISTER	=	0x909;
	
	// Bulk transfer and read queue size.
	private static final int BULK_BUFFER_SIZE	= 4096;	

	/**
	 * PLUART_MESSAGE is the action of the broadcast sent when a tracked device detaches.
	 * PLUART_DETACHED is the extra key that holds the freed slot index as a string, such as "2".
	 * Both fields are public and not final, so callers can change them before a detach.
	 */
	public String PLUART_MESSAGE =				"tw.PL2303MultiUSBMessage";
	public String PLUART_DETACHED =				"MultiUSB.Detached";

	// Maximum supported devices.
	private static final int MAX_DEVICES = 4;

//====================================================================================================
// Private Global Definition
//====================================================================================================

	private final BroadcastReceiver usbReceiver = new BroadcastReceiver()
	{
		// Handles three actions: attach does nothing, detach frees the matching slot, and the
		// permission action starts a connect thread for a supported device. The receiver is
		// registered only from PL2303Enumerate, for the permission action and for detach.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
			{
				// Nothing to do on attach.
			}
			else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
			{
				String deviceName = device.getDeviceName();

				// findDeviceIndex returns -1 for a device that never got a slot, such as a
				// supported device still waiting for permission, and then nothing is released.
				int openedPosition = findDeviceIndex( device );

				if ( openedPosition >= 0 )
				{
					// The device path must also match the stored name before the slot is freed. On
					// a match removeDevice stops the reader and resets the slot, and the broadcast
					// carries the index of the freed slot.
					if ( deviceInfos[openedPosition].getDeviceName().equals ( deviceName ) )
					{
						removeDevice( device );
						
						Intent onIntent = new Intent( PLUART_MESSAGE );
						onIntent.putExtra(PLUART_DETACHED , String.valueOf(openedPosition));
						PL2303MultiLib.this.context.sendBroadcast( onIntent );
						
					}
					
					// Unregister receiver
					if ( connectedCount == 0 )
					{
						// Once the last slot is freed the receiver unregisters itself. Later
						// permission replies and detaches are not seen until PL2303Enumerate
						// registers it again.
						PL2303MultiLib.this.context.unregisterReceiver ( usbReceiver );
					}
				}
				
				// The toast is shown for every detach event this receiver gets, including devices
				// that held no slot.
				Toast.makeText(PL2303MultiLib.this.context, deviceName + " disconnected", Toast.LENGTH_SHORT).show();
			}
			// permission of userdevice
			else if (action.equals(permissionAction))
			{
				// The lock here is the receiver object, not the library. The connection work is
				// handed to startConnectTask, which takes the library lock on its own thread.
				synchronized (this)
				{
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
					{
						if (device != null)
						{
							for (int i = 0; i < supportedIdCount; i++)
							{
								// Each ID is formatted as four uppercase hex digits, so vendor
								// 0x1A and product 0x2B give "001A:002B", the same form as the
								// supportedIds entries.
								String vidPid = String.format("%04X:%04X", device.getVendorId(), device.getProductId());

								if (vidPid.equals(supportedIds.get(i)))
								{
									startConnectTask( device );
									break;
								}
							}							
						}
					}
				}
			}
		}
	};

	/**
	 * Returns the lowest slot whose deviceConnected flag is set and whose stored UsbDevice equals
	 * the argument, or -1. With no connections it returns -1 without reading deviceInfos.
	 */
	private int findDeviceIndex( UsbDevice device )
	{
		if ( connectedCount == 0 )
		{
			return -1;
		}
				
		for ( int i = 0; i < MAX_DEVICES; i++ )
		{
			if ( deviceConnected[i] )
			{
				if ( deviceInfos[i].getDevice().equals ( device ) )
				{
					return i;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * A single Runnable shared by all connect threads. It takes its device from the pendingDevice
	 * field instead of a parameter.
	 */
	private Runnable connectTask = new Runnable()
	{
		@Override
		public void run()
		{
			// Runs under the lock of the thread that set pendingDevice, so each thread connects
			// its own device. Devices already in a slot are skipped by isDeviceReady.
			UsbDevice device = pendingDevice;
						
			if ( device == null )
			{
				return;
			}
			
			// One check-and-connect at a time: a device is taken into one slot only.
			synchronized ( PL2303MultiLib.this )
			{
				// Connects only when the device has no slot, or when its slot's UsbDeviceInfo does
				// not report ready.
				if ( !isDeviceReady( device ) )
				{
					connectDevice( device );
				}
			}
		}
	};
	
	/**
	 * Written and read only while the library lock is held, inside a startConnectTask thread.
	 */
	private UsbDevice pendingDevice;
	/**
	 * Used for registering the receiver, for toasts and for the detach broadcast.
	 */
	private Context context;
	/**
	 * PL2303Enumerate replaces this with the manager from the system service, so the constructor's
	 * manager is used only until the first enumeration.
	 */
	private UsbManager usbManager;
	/**
	 * Per-slot device state. connectDevice replaces the object in a slot; releaseDeviceAt only
	 * resets it in place.
	 */
	private UsbDeviceInfo deviceInfos[];
	/**
	 * Marks slots that hold a claimed device. deviceOpened marks slots claimed by an open call
	 * until close, detach or release. readerEnabled decides whether an open starts a reader
	 * thread.
	 */
	private boolean deviceConnected[] = new boolean[MAX_DEVICES];
	private boolean deviceOpened[] = new boolean[MAX_DEVICES];
	private boolean readerEnabled[] = new boolean[MAX_DEVICES];
	/**
	 * Per-slot read queue and reader thread. releaseDeviceAt replaces a slot's buffer with a new
	 * one after stopping a running reader.
	 */
	private ReadBuffer deviceBuffers[];
	/**
	 * Uppercase VID:PID strings matched by enumeration and by permission grants. supportedIdCount
	 * bounds both matching loops and must equal the list size after every change; PL2303Release
	 * empties both.
	 */
	private ArrayList<String> supportedIds = new ArrayList<>();
	private int supportedIdCount;
	/**
	 * Number of slots with deviceConnected set. Several open and control methods also require
	 * deviceID to be below this count.
	 */
	private int connectedCount;
	/**
	 * A seven-byte line-coding buffer shared by all slots: bytes 0 to 3 hold the rate
	 * little-endian, byte 4 the stop bits, byte 5 the parity and byte 6 the data bits.
	 * applyUartSettings first fills it with the device's GET_LINE_CODING reply and then overwrites
	 * every byte.
	 */
	private byte lineCodingBuffer[] = new byte[7];
	/**
	 * The intent action for permission results, supplied by the caller. PL2303Enumerate registers
	 * the receiver for it and wraps it in the PendingIntent.
	 */
	private String permissionAction;
	/**
	 * Timeouts in milliseconds for bulk reads, bulk writes and control transfers. All three start
	 * at 100, and PL2303Device_SetCommTimeouts changes only the first two.
	 */
	private int readTimeoutMs;
	private int writeTimeoutMs;
	private int controlTimeoutMs;
	
	// chip types
	private final int chipTypeA				=	2;
	/**
	 * initChip and startChip accept only chipTypeC and chipTypeE. chipTypeA is the fallback that
	 * detectChipRevision and detectChipType assign.
	 */
	private final int chipTypeB				=	3;
	private final int chipTypeC				=	4;
	private final int chipTypeD				=	5;
	private final int chipTypeE				=	6;
	private final int chipTypeF				=	7;
	private final int chipTypeG				=	8;
	private final int chipTypeH				=	9;
	
	private final int fifoSizeLow			=	4;
	private final int fifoSizeHigh			=	5;
	private final boolean autoReconnect		=	true;
	private final boolean legacyMode		=	false;
	/**
	 * Flow-control bytes that the reader removes from the stream while XON/XOFF is on: 19 stops
	 * writes and 17 resumes them, through setTxEnabled.
	 */
	private final int xonChar			=	17;
	private final int xoffChar			=	19;
	
	// ***************************************************************************
	// Constructor & Destructor
	// ***************************************************************************
	public PL2303MultiLib(UsbManager usbManager, Context context, String permissionString)
	{
		// Enables the reader thread for every slot; the four-argument constructor can turn readers
		// off.
		initialize ( usbManager, context, permissionString, true );
	}

	/**
	 * With enableAllReaders false no slot starts a reader, so the queue stays empty and PL2303Read
	 * returns 0 for a slot that holds a device.
	 */
	public PL2303MultiLib(UsbManager usbManager, Context context, String permissionString, boolean enableAllReaders)
	{
		initialize ( usbManager, context, permissionString, enableAllReaders );
	}
			
	// call by constructor
	private void initialize(UsbManager manager, Context inputContext, String permissionString, boolean enableAllReaders)
	{
	    // Stores the manager, context and permission action, builds the supported ID list, and
	    // gives each slot a fresh UsbDeviceInfo and ReadBuffer. It only sets state; no USB or
	    // receiver call happens until PL2303Enumerate.
	    usbManager = manager;
	    context = inputContext;
	    permissionAction = permissionString;
	    supportedIds.add("067B:2303");
	    supportedIds.add("067B:2551");
	    supportedIds.add("067B:2503");
	    supportedIds.add("067B:AAA5");
	    supportedIds.add("05AD:0FBA");
	    addSupportedId("067B:2304");
	    supportedIdCount = supportedIds.size();

	    deviceInfos = new UsbDeviceInfo[MAX_DEVICES];
	    deviceBuffers = new ReadBuffer[MAX_DEVICES];

	    for(int i = 0; i < MAX_DEVICES; i++)
	    {
	    	deviceConnected[i] = false;
	    	deviceOpened[i] = false;
	    	deviceInfos[i] = new UsbDeviceInfo();
	    	deviceBuffers[i] = new ReadBuffer();
	    	readerEnabled[i] = enableAllReaders;
	    }

	    connectedCount = 0;
	    readTimeoutMs = 100;
	    writeTimeoutMs = 100;
	    controlTimeoutMs = 100;
	}
	
	// ***************************************************************************
	// Close the port. 
	// ***************************************************************************
	public void PL2303Release()
	{
		// With no device connected only the receiver is unregistered. Otherwise every slot is
		// reset, the receiver is unregistered and the supported ID list is emptied.
		if ( connectedCount != 0)
		{
			for ( int i = 0; i < MAX_DEVICES; i++ )
			{
				// Readers are stopped before each slot is reset, so no reader thread keeps polling
				// a reset slot.
				if ( readerEnabled[i] == true )
				{
					if ( deviceBuffers[i].running != false )
					{
						stopReader ( deviceBuffers[i] );
					}
				}
				
				deviceInfos[i].reset();
				deviceConnected[i] = false;
				deviceOpened[i] = false;
				// readerEnabled is cleared as well, so later opens on this instance start no
				// readers.
				readerEnabled[i] = false;
				
			}
			
			context.unregisterReceiver( usbReceiver );
			// With the list emptied, later enumerations and permission grants match no device.
			// initialize, which fills the list, runs only from the constructors.
			supportedIds.clear();
			supportedIdCount = 0;
			connectedCount = 0;
		}
		else
		{
			// An enumeration that connected nothing may still have registered the receiver.
			try
			{
				context.unregisterReceiver( usbReceiver );
			}
			catch ( IllegalArgumentException e )
			{
				// not registered
			}
		}
	}
	
	/**
	 * Alias of PL2303Release. The other short-named public methods below forward to their PL2303
	 * counterparts in the same way.
	 */
	public void release()
	{
		PL2303Release();
	}
	
	private void addSupportedId(String id)
	{
	    supportedIds.add(id);
	    supportedIdCount = supportedIds.size();
	}

	// ***************************************************************************
	// Public member functions.
	// ***************************************************************************	
	public boolean PL2303USBFeatureSupported()
	{
	    // Answers from the package manager's USB host feature flag; no USB state is touched.
	    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
	}

	/**
	 * Copies the version characters into pucVersion as bytes, as many as both lengths allow, with
	 * no terminator. A four-byte array receives only the first four characters. The result is 0 in
	 * every case.
	 */
	public int PL2303LibGetVersion( byte[] pucVersion )
	{
		int length = pucVersion.length < LIBRARY_VERSION.length() ? pucVersion.length : LIBRARY_VERSION.length();
		char[] versionChars = LIBRARY_VERSION.toCharArray();
				
		for ( int i = 0; i < length; i++ )
		{
			pucVersion[i] = (byte)versionChars[i];
		}
		
		return 0;
	}
		
	//================================================================
	// function: look for supported devices, request permission or
	//           start connecting them
	// returns: number of devices whose connection was started
	//================================================================
	public int PL2303Enumerate()
	{
	    // Devices come from a freshly fetched UsbManager. Each device whose VID:PID is listed and
	    // whose node is accessible registers the receiver. It then gets a permission request or,
	    // if permission is already held and a slot is free, a connect thread. The return value
	    // counts connect threads started, not finished connections, because connectDevice runs on
	    // those threads.
	    HashMap<String, UsbDevice> deviceList;
	    PendingIntent permissionIntent;
	    Iterator<UsbDevice> deviceIterator;
	    IntentFilter filter;
	    int returnValue = 0;

	    usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	    deviceList = usbManager.getDeviceList();       	// get current list of attached devices
	    deviceIterator = deviceList.values().iterator();
	    // The PendingIntent broadcasts permissionAction, which the receiver registered below
	    // listens for. A grant then reaches startConnectTask through onReceive.
	    permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(permissionAction), 0);

	    while (deviceIterator.hasNext() == true)
	    {
	        UsbDevice device = deviceIterator.next();
	        
	        String vidPid = String.format("%04X:%04X", device.getVendorId(), device.getProductId());

	        for (int i = 0; i < supportedIdCount; i++)
	        {
		        if (vidPid.equals(supportedIds.get(i)))
		        {
		        	if(canAccessDeviceNode(device.getDeviceName()))
		        	{
		            	filter = new IntentFilter(permissionAction);
		            	filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		            	// Registration happens for each matching device before any permission
		            	// request, so the reply broadcast already has a listener.
		            	context.registerReceiver(usbReceiver, filter);

		            	if (!usbManager.hasPermission(device)) 
		            	{
		            		usbManager.requestPermission(device, permissionIntent);
		            	}
		            	else if(connectedCount < MAX_DEVICES)
		            	{
		            		// connectedCount is read before earlier connect threads have finished,
		            		// so it can still be below MAX_DEVICES here. connectDevice closes any
		            		// device that finds no free slot.
		            		returnValue +=1;
		            		startConnectTask( device );	
		            	}
		        	}
		        }
	        }
	    }
	    
	    return returnValue;
	}
	
	public int enumerate()
	{
		return PL2303Enumerate();
	}
	
	// Before API 21 the device node is checked with "toolbox ls".
	private boolean canAccessDeviceNode(String deviceNode)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			return true;
		}
		
		// The output lines are joined without separators and must equal deviceNode exactly. Any
		// other output, or an IOException, gives false.
		String output = "", command = "toolbox ls "+deviceNode;
		try
		{
			Process proc=Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			String line = null; while((line = reader.readLine()) != null) output+=line;
			reader.close();
			proc.destroy();

			if(deviceNode.compareTo(output) != 0) return false;
			else return true;
		}
		catch (IOException ex)
		{
		    ex.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Uses a new thread per device, so PL2303Enumerate and onReceive return before the USB open
	 * and claim have finished.
	 */
	private void startConnectTask( final UsbDevice device )
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized ( PL2303MultiLib.this )
				{
					pendingDevice = device;
					connectTask.run();
				}
			}
		}).start();
	}
	
	// find Interface
	private boolean collectEndpoints( UsbDeviceInfo deviceInfo, UsbInterface rawInterface )
	{
		// Stores each bulk endpoint in deviceInfo by its direction, and each interrupt IN
		// endpoint. Returns false only for a null interface; an interface without bulk endpoints
		// still returns true.
		if ( rawInterface == null )
		{
			return false;
		}

		for( int i=0; i < rawInterface.getEndpointCount(); i++ )
		{
			if ( rawInterface.getEndpoint( i ).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK )
			{
				if ( rawInterface.getEndpoint( i ).getDirection() == UsbConstants.USB_DIR_IN )
				{
					deviceInfo.setBulkEndpoint(rawInterface.getEndpoint( i ),true);
				}
				else	// assigned UsbConstants.USB_DIR_OUT
				{
					deviceInfo.setBulkEndpoint(rawInterface.getEndpoint( i ),false);
				}
			}
			else if ( rawInterface.getEndpoint( i ).getType() == UsbConstants.USB_ENDPOINT_XFER_INT)
			{
				if ( rawInterface.getEndpoint( i ).getDirection() == UsbConstants.USB_DIR_IN)
				{
					deviceInfo.setInterruptEndpoint( rawInterface.getEndpoint( i ) );
				}
			}
		}

		return true;
	}
		
	private void connectDevice(UsbDevice device)
	{
		// Opens and claims the device and records its endpoints, then stores it in the lowest free
		// slot under the library lock. Any failure before the slot is chosen returns without
		// touching the slot arrays.
		UsbDeviceInfo deviceInfo = new UsbDeviceInfo();

		if(device == null)
		{
			return;
		}

		// Use the first vendor-specific interface, or interface 0 if there is none.
		int interfaceIndex = 0;
		for(int i = 0; i < device.getInterfaceCount(); i++)
		{
			UsbInterface candidate = device.getInterface(i);
			
			if((UsbConstants.USB_CLASS_VENDOR_SPEC == candidate.getInterfaceClass())&&
			   (candidate.getInterfaceProtocol() == 0)&&
			   (candidate.getInterfaceSubclass() == 0))
			{
				interfaceIndex = i;
				break;
			}
		}

		UsbInterface rawInterface = device.getInterface(interfaceIndex);

		if ( (device == null) || (rawInterface == null) )
		{
			return;
		}

		// openDevice returns null when the device cannot be opened. Nothing has been claimed yet
		// at this point, so a plain return is enough.
		UsbDeviceConnection connection = usbManager.openDevice(device);

		if(connection == null)
		{
			return;
		}
		
		// claimInterface is called with force true, which lets Android detach a kernel driver
		// bound to the interface. If the claim is refused, the connection is closed.
		if(!connection.claimInterface(rawInterface, true))
		{
			connection.close();
			return;
		}

		// The endpoints are stored in deviceInfo before any slot is chosen.
		if ( collectEndpoints( deviceInfo, rawInterface ) == false )
		{
			return;
		}
		
		int deviceIndex;
		// Takes the lowest free slot. When all MAX_DEVICES slots are in use the device is released
		// and closed again.
		for(deviceIndex = 0; deviceIndex < MAX_DEVICES && deviceConnected[deviceIndex]; deviceIndex++)
		{
		}
		
		// A device that finds all slots taken is released and closed below, so a fifth device
		// never takes a slot.
		if(deviceIndex < MAX_DEVICES)
		{
			String vidPid= String.format("%04X:%04X", device.getVendorId(), device.getProductId());

			// Assign device model
			if(vidPid.equals("067B:2551") || vidPid.equals("067B:2503"))
			{
				// The second setModel argument is true only for the two IDs tested here.
				deviceInfo.setModel(vidPid, true);
			}
			else
			{
				deviceInfo.setModel(vidPid, false);
			}

			deviceInfo.setDeviceName ( device.getDeviceName() );
			deviceInfo.attach ( device, connection, rawInterface );
		
			// Inside this method, this is the library object, which is the same lock the connect
			// thread already holds. The four slot fields therefore change together.
			synchronized(this)
			{
				deviceInfos[deviceIndex] = deviceInfo;
				deviceConnected[deviceIndex] = true;
				deviceOpened[deviceIndex] = false;
				connectedCount += 1;
			}
		}
		else
		{
			connection.releaseInterface(rawInterface);
			connection.close();
		}
	}
	
	/**
	 * Returns false when no slot holds the device; otherwise returns that slot's
	 * UsbDeviceInfo.isReady.
	 */
	private boolean isDeviceReady(UsbDevice device)
	{
		boolean returnValue = false;

		if( connectedCount > 0 )
		{
			int deviceIndex = findDeviceIndex(device);

			if( deviceIndex >= 0 )
			{
				returnValue = deviceInfos[deviceIndex].isReady();
			}
		}

		return returnValue;
	}
	
	/**
	 * Frees the slot that holds device, if there is one, through releaseDeviceAt.
	 */
	private void removeDevice( UsbDevice device )
	{
		if ( connectedCount > 0 )
		{
			int deviceIndex = findDeviceIndex( device );
			
			if ( deviceIndex >= 0 )
			{
				releaseDeviceAt( deviceIndex );
			}
		}
    }
	
	/**
	 * True only when at least one device is connected, deviceID is in 0 to MAX_DEVICES-1, that
	 * slot is flagged connected and its UsbDeviceInfo reports ready. An out-of-range index falls
	 * out of the block and gives false.
	 */
	public boolean PL2303IsDeviceConnectedByIndex( int deviceID )
	{
		boolean returnValue = false;

		done:
		{
			if ( connectedCount <= 0)
			{
				break done;
			}

			if ( ( MAX_DEVICES > deviceID ) && ( 0 <= deviceID ) )
			{
				if ( deviceConnected[deviceID] == true )
				{
					returnValue = deviceInfos[deviceID].isReady();
				}
				else
				{
					break done;
				}
			}
		}
		
		return returnValue;
	}
	
	public boolean isDeviceConnectedByIndex( int deviceID )
	{
		return PL2303IsDeviceConnectedByIndex( deviceID );
	}

	/**
	 * Ignores out-of-range indexes and calls made while no device is connected. A running reader
	 * is stopped and its ReadBuffer replaced, which drops any queued bytes. The slot flags are
	 * then cleared, the UsbDeviceInfo is reset in place and connectedCount drops by one.
	 */
	private void releaseDeviceAt( int deviceIndex )
	{
		if ( ( connectedCount > 0 ) && ( ( MAX_DEVICES > deviceIndex ) && ( 0 <= deviceIndex ) ) )
		{
			// stop read thread
			if(readerEnabled[deviceIndex] == true)
			{	
				if(deviceBuffers[deviceIndex].running != false)
				{
					stopReader( deviceBuffers[deviceIndex] );
					// The fresh buffer means a later connect to this slot starts with an empty
					// queue and no reader.
					deviceBuffers[deviceIndex] = new ReadBuffer();				
				}
			}
			
			deviceConnected[deviceIndex] = false;
			deviceOpened[deviceIndex] = false;

			deviceInfos[deviceIndex].reset ();
			connectedCount -= 1;
		}
	}
	
	public String PL2303getDevicePathByIndex( int deviceID )
	{
		String returnValue = "";

		// Returns an empty string, not null, for a slot that is not connected and ready.
		if( ( PL2303IsDeviceConnectedByIndex( deviceID ) == true ) && ( MAX_DEVICES > deviceID ) )
		{
			returnValue = deviceInfos[deviceID].getDeviceName();
		}
		
		return returnValue;
	}
	
	public String getDevicePathByIndex( int deviceID )
	{
		return PL2303getDevicePathByIndex( deviceID );		
	}
	
	// Get the serial number of the device at the given index
	public String PL2303getSerialByIndex ( int deviceID )
	{
		String returnValue = "";
		
		if ( ( PL2303IsDeviceConnectedByIndex ( deviceID ) == true ) && ( MAX_DEVICES > deviceID ) )
		{
			// Returns the open connection's getSerial. For a slot that is not connected it returns
			// "", whereas PL2303Device_GetSerialNumber returns null in that case.
			returnValue = deviceInfos[deviceID].getConnection().getSerial();
		}
		
		return returnValue;
	}	
	
	/**
	 * Count of filled slots. After a detach it can be below the highest filled index: with slots 0
	 * and 1 filled and slot 0 detached, it is 1 while slot 1 stays filled.
	 */
	public int PL2303getProlificUSBDeviceCount()
	{
		return connectedCount;
	}	
	
	//============================================================
	// Buffer class for read data
	//============================================================
	class ReadBuffer
	{
		/**
		 * One ReadBuffer per slot. The reader thread fills queue and PL2303Read empties it, both
		 * inside synchronized(lock). running records whether the reader was alive after the last
		 * start or stop. Bytes are held as sign-extended Integers, at most BULK_BUFFER_SIZE of
		 * them.
		 */
		public ArrayBlockingQueue<Integer>		queue = new ArrayBlockingQueue<Integer>(BULK_BUFFER_SIZE, true );
		public Object							lock = new Object();
		public ReaderThread						reader = null;
		public boolean							running = false;
	}
	
	//=============================================================
	class ReaderThread extends Thread
	{
		private boolean queued			=  true;
		/**
		 * volatile, so the loop in run sees the stop request from stopThread.
		 */
		private volatile boolean cancel	=  false;
		/**
		 * Milliseconds between bulk reads. Other threads set it through setReadInterval, hence the
		 * AtomicInteger. It stays 500 until applyUartSettings picks an interval.
		 */
		private AtomicInteger readIntervalMs = new AtomicInteger(500);
		private UsbDeviceInfo device	=  null;
		private ReadBuffer dataBuffer	=  null;
		private int deviceID			= 0;
		private int bufferSize			= 0;
		private int dataSize			= 0;

		/**
		 * Clears the slot's queue. The thread is bound to the slot only when that slot is
		 * connected and ready; otherwise device and dataBuffer stay null, and run repeats the same
		 * check before it uses them.
		 */
		public ReaderThread( int deviceID, ReadBuffer buffer )
		{
			cancel = false;
			buffer.queue.clear();
			
			if ( PL2303IsDeviceConnectedByIndex ( deviceID ) )
			{
				device = deviceInfos[deviceID];
				this.deviceID = deviceID;
				dataBuffer = buffer;
			}
		}
		
		public void setReadInterval ( int interval )
		{
			readIntervalMs.set ( interval );
		}
		
		/**
		 * Sets cancel and spins on isAlive until run has ended, which can take about one bulk read
		 * timeout plus one sleep interval. The queue is cleared only after that, so no late bytes
		 * arrive after the clear.
		 */
		public void stopThread()
		{
			cancel = true;
			
			// Busy-wait until the thread has ended.
			while(true == this.isAlive())
			{
			}
			
			// clear buffers
			dataBuffer.queue.clear ();
		}
				
		// yield, or spin-wait for the given number of milliseconds.
		private void sleepForMs( int delay )
		{
			// A delay of 0 yields once. Any other delay yields in a loop until more than delay
			// milliseconds have passed on the wall clock, keeping the thread runnable instead of
			// sleeping: with delay 25 it returns once more than 25 ms have elapsed.
			if ( delay == 0 )
			{
				Thread.yield();
				return;
			}

			long start = System.currentTimeMillis ();
			long curr;
			
			do
			{
				curr = System.currentTimeMillis ();
				Thread.yield();
			}
			while ( curr - start <= delay );
		}

		@Override
		public void run()
		{
			// Each pass reads one bulk transfer of up to BULK_BUFFER_SIZE bytes, moves it into the
			// queue under the buffer lock and then waits readIntervalMs; a zero or negative read
			// only waits. When the thread ends by itself, running in the ReadBuffer is not
			// updated.
			if ( !PL2303IsDeviceConnectedByIndex( deviceID ) )
			{
				return;
			}

			try
			{
				// Pre-allocate read buffer.
				byte transferBuffer[] = new byte[BULK_BUFFER_SIZE];
				
				while(cancel == false)
				{
					dataSize= readBulk( device, transferBuffer, BULK_BUFFER_SIZE );

					if(dataSize > 0)
					{
						synchronized( dataBuffer.lock )
						{
							bufferSize= dataBuffer.queue.size();

							// Nothing is queued while the buffer is full.
							if( BULK_BUFFER_SIZE != bufferSize )
							{
								// Bytes beyond the free space are dropped. With 4090 queued and 20
								// received, 6 are added and the other 14 are lost, because the
								// loop stops once bufferSize reaches BULK_BUFFER_SIZE.
								for(int i = 0; (i < dataSize) && (bufferSize < BULK_BUFFER_SIZE); i++)
								{
									// Java bytes are signed, so a received 0xFF is stored as -1,
									// and PL2303Read masks with 0xff to restore it. XON and XOFF
									// are below 0x80, so the comparisons below are unaffected.
									int value = transferBuffer[i];

									// XOFF (19) and XON (17) switch transmission and are not queued.
									if(device.isXonXoff ())
									{
										if ( xoffChar == value )
										{
											device.setTxEnabled ( false );
											continue;
										}
										if ( xonChar == value )
										{
											device.setTxEnabled ( true );
											continue;
										}
									}
									
									// Write to buffer.
									queued = dataBuffer.queue.offer(value);

									// offer returns false instead of blocking when the queue is
									// full, which ends this batch.
									if(queued == false)
									{
										break;
									}
									
									bufferSize= dataBuffer.queue.size();
								}
							}
						}
					}
					
					// The interval is read again on every pass, so a setup call that changes the
					// baud rate takes effect at the next wait.
					sleepForMs ( readIntervalMs.get () );
				}
			}
			catch(Exception e)
			{
				// The reader stops on any error.
			}
		}
	}
	
// ========================================================
//	Subroutine for Port Setup Function Call
// ========================================================
	private int writeBulk( UsbDeviceInfo device, byte [] data, int dataLength )
	{
		// Sends data in chunks of at most BULK_BUFFER_SIZE bytes, each copied into one reused
		// chunk array: 10000 bytes go out as 4096, 4096 and 1808. The offset advances by what
		// bulkTransfer reports as sent, so after a short transfer the next chunk starts at the
		// first unsent byte. The result is the total sent, or -1 on the first failed transfer, by
		// which time earlier chunks have already gone out.
		int result = -1;
		int offset = 0;
		
		byte chunk[] = new byte[BULK_BUFFER_SIZE];
		int writeSize = 0;
		
		UsbDeviceConnection connection = device.getConnection();
		
		UsbEndpoint endPointOut = device.getBulkEndpoint ( false );
				
		// Send out data
		while ( offset < dataLength )
		{
			if((offset + BULK_BUFFER_SIZE) > dataLength)
			{
				writeSize = dataLength - offset;
			}
			else
			{
				writeSize = BULK_BUFFER_SIZE;
			}
			System.arraycopy(data, offset, chunk, 0, writeSize);

			result = connection.bulkTransfer( endPointOut, chunk, writeSize, writeTimeoutMs );
			
		    if ( result < 0 ) 
            {
				return -1;
            }
			
		    offset += result;
		}

		return offset;
	}
	
	// ***************************************************************************
	// Read data from the serial port. 
	// ***************************************************************************
	public int PL2303Read( int deviceID, byte[] data )
	{
		// Copies queued bytes into data without waiting. The count is the smallest of data.length,
		// BULK_BUFFER_SIZE and the queue size, so a 100-byte array with 30 bytes queued receives
		// 30 and the method returns 30. Returns 0 when nothing is queued. Returns -1 when no
		// device is connected, deviceID is negative, the array is empty, or the slot is neither
		// connected nor opened. Returns -2 when the slot holds no device.
		int returnValue = 0;

		done:
		{
			int dataLength = 0;
			
			// check to confirm the device is opened.
			if
			(
					(connectedCount != 0 ) && 		// at least one device is connected
					(deviceID >= 0) &&							// deviceID is not set to invalid value
					((dataLength = data.length) != 0)			// amount of data to read is not zero
			)
			{
				if( dataLength > BULK_BUFFER_SIZE)
				{
					// Read at most one queue's worth of data.
					dataLength = BULK_BUFFER_SIZE;
				}
				
				if( ( deviceConnected[deviceID] == false ) && ( deviceOpened[deviceID] == false ) )
				{
					returnValue = -1;
					break done;
				}				

				UsbDeviceInfo device = null;

				if ( deviceID >= 0 )
				{
					device = deviceInfos[deviceID];
				}

				int readSize= 0;
				if((device != null) && (device.getDevice()!= null))
				{
					ReadBuffer readBuf = deviceBuffers[deviceID];

					// The reader holds this same lock for a whole batch, so a read sees all or
					// none of one batch.
					synchronized(readBuf.lock)
					{
						readSize = readBuf.queue.size();

						if(readSize > 0)
						{
							if(dataLength >= readSize)
							{
								dataLength = readSize;
							}

							for(int i = 0; i < dataLength; i++)
							{
								Integer n = readBuf.queue.poll();
								if(null == n) break;
								data[i] = 
										(byte)(n.intValue() & 0xff);
							}

							returnValue = dataLength;
						}
						else
						{
							// Nothing queued.
							returnValue = readSize;
						}
					}
				}
				else
				{
					returnValue = -2;
				}
			}
			else
			{
				returnValue = -1;
			}
		}
		
		return returnValue;
	}
	
	public int read( int deviceID, byte[] data )
	{			
		return PL2303Read ( deviceID, data );
	}
		
	// ***************************************************************************
	// Read one bulk transfer from the device. 
	// ***************************************************************************
	private int readBulk( UsbDeviceInfo device, byte [] data, int dataLength )
	{
		// Performs one bulk IN transfer into a local 4096-byte buffer, then copies at most
		// dataLength bytes into data. Returns a negative bulkTransfer result unchanged, 0 for a
		// zero-length transfer, and -1 for an empty array or a zero length.
		if( ( data.length == 0) || (dataLength == 0) ) 
		{
			return -1;
		}
		
		byte readBuffer[] = new byte[BULK_BUFFER_SIZE];

		// Bulk setup
		UsbDeviceConnection connection = device.getConnection();
		UsbEndpoint endPoint = device.getBulkEndpoint(true);
		
		// read bulk
		int readSize = connection.bulkTransfer(endPoint, readBuffer, BULK_BUFFER_SIZE, readTimeoutMs);

		if(readSize < 0)
		{
			return readSize;
		}

		int bytesRead = 0;

		if(readSize == 0)
		{
			return 0;
		}

		// Copy the received data packet by packet (64 bytes each).
		int packetCount = readSize / 64;
		// A partial packet counts as one more: 130 bytes give 2 full packets plus one partial, so
		// packetCount is 3.
		if ( readSize % 64 > 0 )
		{
			packetCount++;
		}

		int writeIndex = 0;
		// Whole packets are copied, so up to 63 bytes past readSize are touched. Since readSize is
		// at most 4096, the highest index reached is 4095.
		for ( int packet = 0; packet < packetCount; packet++ )
		{
			int packetStart = packet * 64;
			for ( int j = 0; j < 64; j++ )
			{
				readBuffer[writeIndex] = readBuffer[packetStart + j];
				writeIndex++;
			}
		}
		
		int source = 0;
		// Copies the smaller of readSize and dataLength. The reader passes its full
		// BULK_BUFFER_SIZE array, so it keeps every received byte.
		while ( ( readSize > 0 ) && ( dataLength > 0 ) )
		{
			data[bytesRead] = readBuffer[source];
			readSize--;
			dataLength--;
			bytesRead++;
			source++;
		}
		
		return bytesRead;
	}
	
// ========================================================
//	Subroutine for Port Setup Function Call
// ========================================================
	private boolean startChip( int deviceID )
	{
		// Requires a connected slot. Runs initChip and accepts only the resulting chip types C and
		// E. Then, with readers enabled, it creates a ReaderThread if the slot has none, without
		// starting it; startReader does that. With readers disabled, any reader reference is
		// dropped.
		if( !deviceConnected[deviceID] )
		{
			return false;
		}

		UsbDeviceInfo device = deviceInfos[deviceID];	

		// Initialize vendor specific registers.
		int result = initChip(deviceID, device);

		if( result < 0 ) return false;
		
		// The same two types initChip accepts.
		if( (device.getChipType() != chipTypeC) && (device.getChipType() != chipTypeE) )
		{
			return false;	// not support product
		}
		
		// Create the reading thread.
		if(readerEnabled[deviceID] == true)
		{
			// An existing reader is kept, for example one that was created but never started.
			if ( deviceBuffers[deviceID].reader == null )
			{
				deviceBuffers[deviceID].reader = new ReaderThread ( deviceID, deviceBuffers[deviceID] );							
			}
		}
		else
		{
			deviceBuffers[deviceID].reader = null;
		}
		
		return true;
	}
	
	// =====================================================================================
	//	Open a device with its current settings
	// =====================================================================================
	public boolean PL2303OpenDevByDefualtSetting(int deviceID)
	{
		// Opens with the settings initChip applies: 9600 baud, 8 data bits, one stop bit, no
		// parity and no flow control. It starts the reader if readers are enabled. Returns false
		// if the slot is already opened or startChip fails.
		boolean returnValue = false;
	    
		done:
		{
			// deviceID must also be below connectedCount: with two devices connected, only slots 0
			// and 1 pass.
			if (( connectedCount == 0) || (deviceID < 0) || (connectedCount <= deviceID) )
			{
				break done;
			}

			// The toast appears only when the index passes the count check but the slot is empty.
			// For example, slot 1 after its device detached while slots 0 and 2 stay connected.
			if ( deviceConnected[deviceID] == false )
			{
				Toast.makeText(context, "Device already Non-Existed!!!", Toast.LENGTH_SHORT).show();

				break done;
			}

			UsbDeviceInfo device = null;

			if(deviceID >= 0)	device = deviceInfos[deviceID];

			if((device == null) || (device.getDevice() == null))
			{
				break done;
			}

			// check state, true-assigned, false-initial
			if(deviceOpened[deviceID] != false)
				break done;
			else
				deviceOpened[deviceID] = true;

			// deviceOpened is set before startChip, so a second open of the same slot fails at the
			// check above; a failed start clears the flag again.
			if(!startChip( deviceID ))
			{
				deviceOpened[deviceID] = false;
				break done;
			}
			
			// initChip applies its defaults before the reader exists, so on a first open the
			// reader keeps its initial 500 ms polling interval.
			if ( readerEnabled[deviceID] == true )
			{
				startReader( deviceBuffers[deviceID] );
			}
			
			returnValue = true;
		}

		return returnValue;
	}
		
	// ***************************************************************************
	// Open a device by specific baud rate.
	// ***************************************************************************
	public boolean PL2303OpenDevByBaudRate ( int deviceID, BaudRate baudRate )
	{
		// Follows the same steps as the default open, then applies baudRate with 8 data bits, one
		// stop bit, no parity and no flow control, clears XON/XOFF and starts the reader.
		// startChip has already created the reader by then, so applyUartSettings also sets its
		// polling interval from baudRate.
		boolean returnValue = false;
	    
		DataBits dataBits = DataBits.D8;
		StopBits stopBits = StopBits.S1;
		Parity parity = Parity.NONE;
		FlowControl flowControl = FlowControl.OFF;
		
		done:
		{
			// Same slot rule as PL2303OpenDevByDefualtSetting: deviceID below connectedCount.
			if ( ( connectedCount == 0) || ( deviceID < 0 ) || ( connectedCount <= deviceID ) )
			{
				break done;
			}

			UsbDeviceInfo device = null;

			if ( deviceID >= 0 )
			{
				device = deviceInfos[deviceID];
			}

			if ( ( device == null ) || ( device.getDevice() == null ) )
			{
				break done;
			}

			// check state, true-assigned, false-initial
			if ( deviceOpened[deviceID] != false )
			{
				break done;
			}
			else
			{
				deviceOpened[deviceID] = true;	// claim
			}
			
			// Start Bulk
			if ( !startChip( deviceID ) )
			{
				deviceOpened[deviceID] = false;
				break done;
			}

			int controlResult = 0;
			
			// Set Baud rate.
			try
			{
				controlResult = applyUartSettings ( 
						device.getConnection (), 
						deviceID, 
						device.getChipType (), 
						baudRate, 
						dataBits, 
						stopBits, 
						parity, 
						flowControl
						);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				controlResult = 0;
			}
			
			if ( controlResult < 0 )
			{
				break done;
			}
			else
			{	
				// Turn off XON/XOFF.
				device.setXonXoff ( false );
				
				if ( readerEnabled[deviceID] == true )
				{
					startReader ( deviceBuffers[deviceID] );
				}
				
				returnValue = true;
			}
		}

		return returnValue;
	}

	// ***************************************************************************
	// Open with specific setttings
	// ***************************************************************************
	public boolean PL2303OpenDevByUARTSetting(
			int deviceID, 
			BaudRate baudRate, 
			DataBits dataBits, 
			StopBits stopBits, 
			Parity parity, 
			FlowControl flowControl
			)
	{
		// Like PL2303OpenDevByBaudRate, but every line setting comes from the caller. The reader's
		// XON/XOFF handling is turned on only for FlowControl.XONXOFF.
		boolean returnValue = false;
		
		done:
		{
			if( ( connectedCount == 0) || ( deviceID < 0 ) || ( connectedCount <= deviceID ) )
			{
				break done;
			}

			UsbDeviceInfo device = null;

			if( deviceID >= 0 )
			{
				device = deviceInfos[deviceID];
			}

			if( ( device == null ) || ( device.getDevice() == null ) )
			{
				break done;
			}

			// check state, true-assigned, false-initial
			if( deviceOpened[deviceID] != false )
			{
				break done;
			}
			else
			{
				deviceOpened[deviceID] = true;
			}

			if( !startChip( deviceID ) )
			{
				deviceOpened[deviceID] = false;
				break done;
			}

			int controlResult = 0;

			// Set UART
			try
			{
				controlResult = applyUartSettings ( 
						device.getConnection (), 
						deviceID, 
						device.getChipType (), 
						baudRate, 
						dataBits, 
						stopBits, 
						parity, 
						flowControl
						);
			}
			catch( IOException e )
			{
				e.printStackTrace();
				controlResult = 0;
			}

			if( controlResult < 0 )
			{
				break done;
			}
			else
			{
				// Set XONXOFF
				if ( FlowControl.XONXOFF == flowControl )
				{
					// The reader checks isXonXoff for each byte, so the change applies from its
					// next batch.
					device.setXonXoff ( true );
				}
				else
				{
					device.setXonXoff ( false );
				}

				if ( readerEnabled[deviceID] == true )
				{
					startReader( deviceBuffers[deviceID] );
				}

				returnValue = true;
			}
		}
		
		return returnValue;
	}
	
	public boolean OpenDevByUARTSetting( int deviceID, BaudRate rate, DataBits dataBits, StopBits stopBits, Parity parity, FlowControl flowControl )
	{
		return PL2303OpenDevByUARTSetting ( deviceID, rate, dataBits, stopBits, parity, flowControl );
	}
	
	/**
	 * Clears the opened flag and stops the reader, which empties the slot's queue. The USB
	 * connection and the slot stay in place, so the slot can be opened again. Uses the same rule
	 * as the open methods: deviceID below connectedCount.
	 */
	public void PL2303CloseDeviceByIndex( int deviceID )
	{
		done:
		{
			if( ( connectedCount == 0) || ( deviceID < 0 ) || ( connectedCount <= deviceID ) )
			{
				break done;
			}

			UsbDeviceInfo device = null;

			if( deviceID >= 0 )
			{
				device = deviceInfos[deviceID];
			}

			if( ( device == null ) || ( device.getDevice() == null ) )
			{
				break done;
			}

			deviceOpened[deviceID] = false;	// claim is release

			if( readerEnabled[deviceID] == true )
			{
				stopReader( deviceBuffers[deviceID] );
			}
		}
	}
	
	// ***************************************************************************
	// Initialize vendor specific registers.
	// ***************************************************************************
	private int initChip ( int deviceID, UsbDeviceInfo device )
	{
		// When isPresetChip is true, the chip is taken as type C and only the default registers
		// are written. Otherwise the identity check, descriptor byte 13 and detectChipRevision set
		// the type, and configureRingIndicator runs when isMtbChip is set. A byte 13 equal to 5
		// lets detectChipType choose E or A. Only types C and E continue to the register reads and
		// the 9600 8N1 defaults; any other type returns -1.
		int returnValue = 0;

		// Get connection.
		UsbDeviceConnection connection = device.getConnection();

		if ( device.isPresetChip() )
		{
			device.setChipType( chipTypeC );

			returnValue = initVendorRegisters( connection );
			
			if ( returnValue < 0 )
			{
				return returnValue;
			}
		}
		else
		{
			if ( detectChipModel( connection, device ) == false )
			{
				int initResult = initVendorRegisters( connection );
				
				if ( initResult < 0 )
				{
					return initResult;
				}
			}
			
			// Byte 13 of the device descriptor is the high byte of bcdDevice.
			if ( 4 == connection.getRawDescriptors()[13] )
			{
				// This assignment is replaced by detectChipRevision, which sets a type on every
				// successful run.
				device.setChipType( chipTypeC );
			}
			
			returnValue = detectChipRevision( device );
			if ( returnValue < 0 ) 
			{
				return returnValue;
			}
			
			if ( device.isMtbChip() )
			{
				returnValue = configureRingIndicator ( device );
				
				if ( returnValue < 0 )
				{
					return returnValue;
				}
			}

			// Checked after detectChipRevision, so for byte 13 equal to 5 detectChipType has the
			// final say.
			if ( 5 == connection.getRawDescriptors()[13] )
			{
				returnValue = detectChipType ( device );
				
				if ( returnValue < 0 )
				{
					return returnValue;
				}
			}
		}
		
		if ( ( chipTypeC != device.getChipType () ) && ( chipTypeE != device.getChipType () ) )
		{
			return -1;
		}

		// Each read's transfer result is checked; the register values themselves are not used.
		for ( int address = 0x80; address <= 0x82; address++ )
		{
			int [] controlBuffer = readVendorRegister ( connection, address );

			if ( controlBuffer[0] < 0 )
			{
				return controlBuffer[0];
			}					
		}
		
		try
		{
			// deviceID selects the slot whose reader, if one exists, gets the 9600-baud polling
			// interval.
			returnValue = applyUartSettings ( 
					connection, 
					deviceID, 
					device.getChipType (), 
					BaudRate.B9600, 
					DataBits.D8, 
					StopBits.S1, 
					Parity.NONE, 
					FlowControl.OFF
					);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		if ( returnValue < 0 )
		{
			return returnValue;
		}

		// Turn off XON/XOFF.
		device.setXonXoff ( false );

		return 0;
	}
	
	// Detect the chip type from vendor register 0x94.
	private int detectChipType( UsbDeviceInfo device )
	{
		// Type E needs bits 0x80, 0x10 and 0x04 of register 0x94 all set: 0x96 gives E, and 0x14
		// gives A. A failed read returns its negative result and leaves the type unchanged.
		int data[] = readVendorRegister ( device.getConnection(), 0x94 );
	
		if ( data[0] < 0 )
		{
			return data[0];
		}

		if ( (data[1] & 0x94) == 0x94 )
		{
			device.setChipType( chipTypeE );
		}
		else
		{
			device.setChipType( chipTypeA );
		}

		return 0;
	}
	
	// check chip revision or model type
	private int detectChipRevision(UsbDeviceInfo device)
	{
		// Saves register 0x81, writes 0xFF to register 0x01 and reads 0x81 back. If the low four
		// bits read back as set, the chip is taken as type C, and the version pair from 0xFA and
		// 0xFB can still turn it into type A; otherwise it is type A.
		int versionPair[] = new int[2];

		UsbDeviceConnection connection = device.getConnection();

		int controlBuffer[] = readVendorRegister ( connection, 0x81 );
		
		if ( controlBuffer[0] < 0 )
		{
			return controlBuffer[0];
		}

		int data = controlBuffer[1];

		controlBuffer[0] = writeVendorRegister ( connection, 0x01, 0xFF );
		
		if ( controlBuffer[0] < 0 )
		{
			return controlBuffer[0];
		}
		
		controlBuffer = readVendorRegister ( connection, 0x81 );
		
		if ( controlBuffer[0] < 0 )
		{
			return controlBuffer[0];
		}
		
		if ( (controlBuffer[1] & 0x0F) == 0x0F )
		{
			device.setChipType( chipTypeC );
			
			int[] pair = readVendorRegisterPair ( connection, 0xFA );

			if ( pair[0] < 0 )
			{
				return pair[0];
			}
			
			versionPair[0] = pair[1];
			
			controlBuffer = readVendorRegisterPair ( connection, 0xFB );

			if ( controlBuffer[0] < 0 )
			{
				return controlBuffer[0];
			}
			
			versionPair[1] = controlBuffer[1];

			// Only the pairs (1, 4) and (1, 3) change the type to A, and the longer test below is
			// true for (1, 3) alone. Any other pair keeps type C.
			if ( versionPair[0] == 1 && versionPair[1] == 4 )
			{
				device.setChipType( chipTypeA );
			}
			else if ( ( versionPair[0] != 2 || versionPair[1] != 4 ) && ( versionPair[0] != 3 || versionPair[1] != 4 ) && versionPair[0] == 1 && versionPair[1] == 3 )
			{
				device.setChipType( chipTypeA );
			}
		}
		else
		{
			device.setChipType( chipTypeA );
		}

		// Restore the original register value.
		controlBuffer[0] = writeVendorRegister ( connection, 0x01, data );
		
		if ( controlBuffer[0] < 0 )
		{
			return controlBuffer[0];
		}

		return 0;
	}
	
	//============================================================
	// Control RingIndicator
	//============================================================
	private int configureRingIndicator(UsbDeviceInfo device)
	{
		// When bit 0x08 of register 0x81 is set, writes 0x31 to register 0x00 and 0x08 to register
		// 0x01 and marks the slot for ring-indicator mode, which PL2303SetupCOMPort repeats after
		// each setup. Returns the last transfer result, zero or positive on success, so callers
		// test only for negative values.
		UsbDeviceConnection connection = device.getConnection();

		int data[] = readVendorRegister ( connection, 0x81 );
		
		if ( data[0] < 0 )
		{
			return data[0];
		}

		if ( (data[1] & 0x08) == 0x08 )
		{
			data[0] = writeVendorRegister ( connection, 0x00, 0x31 );
			
			if ( data[0] < 0 )
			{
				return data[0];
			}

			data[0] = writeVendorRegister ( connection, 0x01, 0x08 );
			
			if ( data[0] < 0 )
			{
				return data[0];
			}

			device.setRingIndicatorMode( true );
		}
		
		return data[0];
	}
	
	// Set up baud rate, data bits, parity, stop bits
	// Set dwDTERate, bCharFormat, bParityType, bDataBits
	public int PL2303SetupCOMPort(
			int deviceID,
			BaudRate baudRate,
			DataBits dataBits,
			StopBits stopBits,
			Parity parity,
			FlowControl flowControl
			)
	throws IOException
	{
		// Reapplies line settings to a slot that holds a device, without requiring the slot to be
		// opened. A slot paused by XOFF is left alone and 0 is returned. Codes: -1 when no device
		// is connected or deviceID is negative, -2 when the slot holds no device, -3 when
		// applyUartSettings fails, otherwise a vendor write's negative result or 0. The slot's
		// XON/XOFF mode is also set from flowControl.
		int[] controlBuffer = new int[2];
		int returnValue = 0;

		done:
		{

			if ( ( connectedCount == 0) || ( deviceID < 0) )
			{
				returnValue = -1;
				break done;
			}

			UsbDeviceInfo device = null;

			// Setup device info.
			if ( deviceID >= 0 )
			{
				device = deviceInfos[deviceID];
			}

			if ( ( device == null ) || ( device.getDevice() == null ) )
			{
				returnValue = -2;
				break done;
			}

			// Transmission is paused by XOFF.
			if ( device.isXonXoff() && !device.isTxEnabled() )
			{
				returnValue = 0;
				break done;
			}

			int controlResult = 0;
						
			// Set up baud rate, data bits, parity, stop bits, and flow control.
			try
			{
				controlResult = applyUartSettings (
						device.getConnection(), 
						deviceID, 
						device.getChipType (), 
						baudRate, 
						dataBits, 
						stopBits, 
						parity, 
						flowControl
						);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				controlResult = 0;
			}

			if ( controlResult < 0 )
			{
				returnValue = -3;
				break done;
			}
			else
			{
				if ( FlowControl.XONXOFF == flowControl )
				{
					device.setXonXoff ( true );
				}
				else
				{
					device.setXonXoff ( false );
				}
			}

			returnValue = controlResult;

			// Ring-indicator slots get the two writes from configureRingIndicator again, after the
			// new settings.
			if ( device.isRingIndicatorMode() )
			{
				controlBuffer[0] = writeVendorRegister ( device.getConnection(), 0x00, 0x31 );
				
				if ( controlBuffer[0] < 0 )
				{
					returnValue = controlBuffer[0];
					break done;
				}
				
				controlBuffer[0] = writeVendorRegister ( device.getConnection(), 0x01, 0x08 );
				
				if ( controlBuffer[0] < 0 )
				{
					returnValue = controlBuffer[0];
					break done;
				}
			}
		}

		return returnValue;
	}
		
	public int setup(
			int deviceID, 
			BaudRate baudRate, 
			DataBits dataBits, 
			StopBits stopBits, 
			Parity parity,
			FlowControl flowControl
			) 
	throws IOException
	{
		return PL2303SetupCOMPort( deviceID, baudRate, dataBits, stopBits, parity, flowControl );
	}
	
	/**
	 * Reads the current line coding, rebuilds the seven bytes from the arguments, sends
	 * SET_LINE_CODING and a class request with no data, then writes the flow-control registers 0,
	 * 1 and 2 with vendor requests. It stops at the first failure and returns that transfer's
	 * negative result. It returns -1 to -6 for no connection, an unsupported baud rate, stop bits,
	 * parity, data bits or flow control, and 0 when every step succeeded.
	 */
	private int applyUartSettings(
			UsbDeviceConnection connection,
			int deviceID,
			int chipType,
			BaudRate baudRate,
			DataBits dataBits,
			StopBits stopBits,
			Parity parity,
			FlowControl flowControl
			) 
	throws IOException
	{
		// Check state of the connection.
		if(connection == null)
		{
			return -1;
		}

		// Read the current line coding (GET_LINE_CODING).
		int controlResult = connection.controlTransfer 
				(
						REQUEST_TYPE_IN_CLASS, 
						0x21, 
						REQUEST_NONE, 
						REQUEST_NONE, 
						lineCodingBuffer, 
						lineCodingBuffer.length, 
						controlTimeoutMs
				);

		// A failed read aborts before lineCodingBuffer is rewritten. After a successful read all
		// seven bytes are overwritten below, so the values read are not sent back.
		if(controlResult < 0) 
		{
			return controlResult;
		}

		int baudVal = 0;
		
		switch(baudRate)
		{
			case B0:
				baudVal = BAUD0;
				break;
				
			case B75:
				baudVal = BAUD75;
				break;
				
			case B150:
				baudVal = BAUD150;
				break;
				
			case B300:
				baudVal = BAUD300;
				break;
				
			case B600:
				baudVal = BAUD600;
				break;
				
			case B1200:
				baudVal = BAUD1200;
				break;
				
			case B1800:
				baudVal = BAUD1800;
				break;
				
			case B2400:
				baudVal = BAUD2400;
				break;
				
			case B4800:
				baudVal = BAUD4800;
				break;
				
			case B9600:
				baudVal = BAUD9600;
				break;
				
			case B14400:
				baudVal = BAUD14400;
				break;
				
			case B19200:
				baudVal = BAUD19200;
				break;

			case B38400:
				baudVal = BAUD38400;
				break;
				
			case B57600:
				baudVal = BAUD57600;
				break;

			case B115200:
				baudVal = BAUD115200;
				break;
				
			case B230400:
				baudVal = BAUD230400;
				break;
				
			case B460800:
				baudVal = BAUD460800;
				break;
				
			case B614400:
				baudVal = BAUD614400;
				break;
				
			case B921600:
				baudVal = BAUD921600;
				break;
				
			case B1228800:
				baudVal = BAUD1228800;
				break;
				
			case B2457600:
				baudVal = BAUD2457600;
				break;
				
			case B3000000:
				baudVal = BAUD3000000;
				break;
				
			case B6000000:
				baudVal = BAUD6000000;
				break;
				
			default:
				return -2;
		}
		
		// Test for errors
		if((baudVal > MAX_STANDARD_BAUD) && (0 == chipType))
		{
			return -2; 
		}

		// Set read interval.
		if ( deviceBuffers[deviceID].reader != null )
		{
			applyReadInterval( deviceBuffers[deviceID], baudRate );
		}

		// Baud rate.
		lineCodingBuffer[0] = (byte)(baudVal & 0x000000FF);
		// Little-endian: 115200 is 0x0001C200, so bytes 0 to 3 become 0x00, 0xC2, 0x01 and 0x00.
		lineCodingBuffer[1] = (byte)((baudVal >>  8) & 0x000000FF);
		lineCodingBuffer[2] = (byte)((baudVal >> 16) & 0x000000FF);
		lineCodingBuffer[3] = (byte)((baudVal >> 24) & 0x000000FF);

		// Stop bits.
		switch(stopBits)
		{
			case S1:
				lineCodingBuffer[4] = (byte)0;
				break;
				
			case S2:
				lineCodingBuffer[4] = (byte)2;
				break;
				
			default:
				return -3;
		}

		// Parity
		switch(parity)
		{
			case NONE:
				lineCodingBuffer[5] = (byte)0;
				break;
				
			case ODD:
				lineCodingBuffer[5] = (byte)1;
				break;
				
			case EVEN:
				lineCodingBuffer[5] = (byte)2;
				break;
				
			default:
				return -4;
		}

		// Data bits.
		switch(dataBits)
		{
			case D5:
				lineCodingBuffer[6] = (byte)5;
				break;
				
			case D6:
				lineCodingBuffer[6] = (byte)6;
				break;
				
			case D7:
				lineCodingBuffer[6] = (byte)7;
				break;

			case D8:
				lineCodingBuffer[6] = (byte)8;
				break;
				
			default:
				return -5;
		}

		// Send request to set up device. Byte array lineCodingBuffer set up above.
		controlResult = connection.controlTransfer
				(
					REQUEST_TYPE_OUT_STATUS, 
					REQUEST_SET_LINE_CODING, 
					REQUEST_NONE, 
					REQUEST_NONE, 
					lineCodingBuffer, 
					lineCodingBuffer.length, 
					controlTimeoutMs
				);
		
		// Negative response code indicates failure.
		if ( controlResult < 0 )
		{
			return controlResult;
		}

		// A class request to the interface with value 0 and no data stage. If it fails, no
		// flow-control register is written.
		controlResult = connection.controlTransfer
				(
						REQUEST_TYPE_OUT_INTERFACE_ALT, 
						REQUEST_SET_CONTROL_LINE, 
						REQUEST_NONE, 
						REQUEST_NONE, 
						null,
						REQUEST_NONE, 
						controlTimeoutMs
				);
							
		if ( controlResult < 0 )
		{
			return controlResult;
		}

		//
		// Flow Control.
		//
		switch ( flowControl )
		{
    		// Each case that writes sets vendor registers 0, 1 and 2 in that order, with 0x44 in
    		// register 2 every time, and stops at the first negative result.
    		case OFF:
				controlResult = connection.controlTransfer ( REQUEST_TYPE_VENDOR_OUT, REQUEST_VENDOR_WRITE, 0, 0x00, null, REQUEST_NONE, controlTimeoutMs );
				if ( controlResult < 0 )
				{
					return controlResult;
				}

				controlResult = connection.controlTransfer ( REQUEST_TYPE_VENDOR_OUT, REQUEST_VENDOR_WRITE, 1, 0x00, null, REQUEST_NONE, controlTimeoutMs );
				if ( controlResult < 0 )
				{
					return controlResult;
				}

				controlResult = connection.controlTransfer ( REQUEST_TYPE_VENDOR_OUT, REQUEST_VENDOR_WRITE, 2, 0x44, null, REQUEST_NONE, controlTimeoutMs );
				if ( controlResult < 0 )
				{
					return controlResult;
				}

				break;
				
			case RTSCTS:
				controlResult = connection.controlTransfer ( REQUEST_TYPE_VENDOR_OUT, REQUEST_VENDOR_WRITE, 0, 0x61, null, REQUEST_NONE, controlTimeoutMs );
				if ( controlResult < 0 )
				{
					return controlResult;
				}

				controlResult = connection.controlTransfer ( REQUEST_TYPE_VENDOR_OUT, REQUEST_VENDOR_WRITE, 1, 0x00, null, REQUEST_NONE, controlTimeoutMs );
				if ( controlResult < 0 )
				{
					return controlResult;
				}

				controlResult = connection.controlTransfer ( REQUEST_TYPE_VENDOR_OUT, REQUEST_VENDOR_WRITE, 2, 0x44, null, REQUEST_NONE, controlTimeoutMs );
				if ( controlResult < 0 )
				{
					return controlResult;
				}

				break;

			// Writes no register, so registers 0 to 2 are left as they were.
			case RFRCTS:

				break;
				
			case DTRDSR:
				
				// On chip type E no register is written, and the case still succeeds.
				if(chipTypeC == chipType)
				{				
					controlResult = connection.controlTransfer ( REQUEST_TYPE_VENDOR_OUT, REQUEST_VENDOR_WRITE, 0, 0x49, null, REQUEST_NONE, controlTimeoutMs );
					if ( controlResult < 0 )
					{
						Log.d(LOG_TAG, "fail to setup");
						return controlResult;
					}

					controlResult = connection.controlTransfer ( REQUEST_TYPE_VENDOR_OUT, REQUEST_VENDOR_WRITE, 1, 0x05, null, REQUEST_NONE, controlTimeoutMs );
					if ( controlResult < 0 )
					{
						Log.d(LOG_TAG, "fail to setup");
						return controlResult;
					}

					controlResult = connection.controlTransfer ( REQUEST_TYPE_VENDOR_OUT, REQUEST_VENDOR_WRITE, 2, 0x44, null, REQUEST_NONE, controlTimeoutMs );
					if ( controlResult < 0 )
					{
						Log.d(LOG_TAG, "fail to setup");
						return controlResult;
					}
				}
				
				break;
				
			case RTSCTSDTRDSR:
				
				if(chipTypeC == chipType)
				{											
					controlResult = connection.controlTransfer ( REQUEST_TYPE_VENDOR_OUT, REQUEST_VENDOR_WRITE, 0, 0x69, null, REQUEST_NONE, controlTimeoutMs );
					if ( controlResult < 0 )
					{
						Log.d(LOG_TAG, "fail to setup");
						return controlResult;
					}

					controlResult = connection.controlTransfer ( REQUEST_TYPE_VENDOR_OUT, REQUEST_VENDOR_WRITE, 1, 0x07, null, REQUEST_NONE, controlTimeoutMs );
					if ( controlResult < 0 )
					{
						Log.d(LOG_TAG, "fail to setup");
						return controlResult;
					}

					controlResult = connection.controlTransfer ( REQUEST_TYPE_VENDOR_OUT, REQUEST_VENDOR_WRITE, 2, 0x44, null, REQUEST_NONE, controlTimeoutMs );
					if ( controlResult < 0 )
					{
						Log.d(LOG_TAG, "fail to setup");
						return controlResult;
					}
				}

				break;
				
			case XONXOFF:		// Software
				controlResult = connection.controlTransfer ( REQUEST_TYPE_VENDOR_OUT, REQUEST_VENDOR_WRITE, 0, 0xc1, null, REQUEST_NONE, controlTimeoutMs );
				if ( controlResult < 0 ) 
				{
					Log.d(LOG_TAG, "fail to setup");
					return controlResult;
				}

				controlResult = connection.controlTransfer ( REQUEST_TYPE_VENDOR_OUT, REQUEST_VENDOR_WRITE, 1, 0x00, null, REQUEST_NONE, controlTimeoutMs );
				if ( controlResult < 0 ) 
				{
					Log.d(LOG_TAG, "fail to setup");
					return controlResult;
				}

				controlResult = connection.controlTransfer ( REQUEST_TYPE_VENDOR_OUT, REQUEST_VENDOR_WRITE, 2, 0x44, null, REQUEST_NONE, controlTimeoutMs );
				if ( controlResult < 0 ) 
				{
					Log.d(LOG_TAG, "fail to setup");
					return controlResult;
				}
				
				break;
				
			default:
				return -6;
		}

		return 0;
	}
	
	// Choose the reader's polling interval from the baud rate.
	private void applyReadInterval( ReadBuffer dataBuffer, BaudRate baudRate )
	{
		// Slower rates poll less often: 75 and 150 baud wait 200 ms, 300 and 600 wait 100 ms, 1200
		// to 9600 wait 25 ms, 14400 to 57600 wait 10 ms, 115200 to 921600 wait 5 ms, and the
		// faster rates wait 3 ms. B0 sets 0, which makes the reader yield once between reads.
		int[] readInterval =
			{
				3, 5, 10, 25, 100, 200	// ms
			};
		
		int interval = 0;

		switch( baudRate )
		{
			case B0:
				break;
				
			case B75:
				// fall through
			case B150:
				interval = readInterval [5];
				break;

			case B300:
				// fall through
			case B600:
				interval = readInterval [4];
				break;

			case B1200:
				// fall through
			case B1800:
				// fall through
			case B2400:
				// fall through
			case B4800:
				// fall through
			case B9600:
				interval = readInterval [3];
				break;

			case B14400:
				// fall through
			case B19200:
				// fall through
			case B38400:
				// fall through
			case B57600:
				interval = readInterval [2];
				break;

			case B115200:
				// fall through
			case B230400:
				// fall through
			case B460800:
				// fall through
			case B614400:
				// fall through
			case B921600:
				interval = readInterval [1];
				break;

			case B1228800:
				// fall through
			case B2457600:
				// fall through
			case B3000000:
				// fall through
			case B6000000:
				interval = readInterval [0];
				break;

			default:
				return;
		}

		if ( dataBuffer.reader != null )
		{
			dataBuffer.reader.setReadInterval( interval );
		}
	}
	
	/**
	 * Does nothing if the buffer is marked running or has no reader. A Java thread can be started
	 * only once, so stopReader drops the reader and startChip builds a new one for the next open.
	 */
	private void startReader( ReadBuffer dataBuffer )
	{
		done:
		{
			if ( dataBuffer.running != false )
			{
				break done;
			}

			if ( dataBuffer.reader != null )
			{
				dataBuffer.reader.start();
				dataBuffer.running = dataBuffer.reader.isAlive ();
			}
		}
	}
	
	/**
	 * Blocks in stopThread until the reader has ended, then records running as false and drops the
	 * reader. Does nothing when running is already false, including for a reader that was created
	 * but never started.
	 */
	private void stopReader( ReadBuffer dataBuffer )
	{
		done:
		{
			if ( dataBuffer.running == false )
			{
				break done;
			}

			if ( dataBuffer.reader != null )
			{
				dataBuffer.reader.stopThread();
				dataBuffer.running = dataBuffer.reader.isAlive ();
				dataBuffer.reader = null;
			}
		}
	}
	
	/**
	 * Sends the whole array through writeBulk and returns the number of bytes sent, or -1 on a
	 * transfer failure. Returns -1 when no device is connected, deviceID is negative, the array is
	 * empty, or the slot is neither connected nor opened. Returns -2 when the slot holds no
	 * device, and 0 without sending while XOFF has paused the slot.
	 */
	public int PL2303Write( int deviceID, byte[] data )
	{
		int returnValue = 0;

		done:
		{
			if ( !( connectedCount != 0 && deviceID >= 0 && data.length != 0 ) )
			{
				returnValue = -1;
				break done;
			}

			if( ( deviceConnected[deviceID] == false ) && ( deviceOpened[deviceID] == false ) )
			{
				returnValue = -1;
				break done;
			}

			UsbDeviceInfo device = null;

			// Setup device info.
			if(deviceID >= 0)	device = deviceInfos[deviceID];
			
			if((device == null) || (device.getDevice() == null))
			{
				returnValue = -2;
				break done;
			}
			
			// Transmission is paused by XOFF.
			if (device.isXonXoff() && !device.isTxEnabled())
			{
				break done;
			}

			returnValue = writeBulk(device, data, data.length);
		}

		return returnValue;
	}
	
	public int write ( int deviceID, byte[] data )
	{
		return PL2303Write ( deviceID, data );
	}
	
	// Checks whether the chip type of the device is supported.
	public boolean PL2303Device_IsSupportChip ( int deviceID )
	{
		// Reads the type stored by the last initChip on that slot; true for types C and E.
		UsbDeviceInfo device = deviceInfos[deviceID];

		return ( chipTypeC == device.getChipType() ) || ( chipTypeE == device.getChipType() );
	}

	/**
	 * Returns two lowercase hex digits from the low eight bits: 0x3F gives "3f", and 0x1AB gives
	 * "ab".
	 */
	private String toHexByte(int val)
	{
		char[] hex = { Character.forDigit ((val >> 4) & 0x0F, 16), Character.forDigit (val & 0x0F, 16) };
		return new String(hex);
	}

	/**
	 * Returns the SHA-512 digest of the whole data array as 128 uppercase hex characters, two per
	 * digest byte.
	 */
	private static String computeSha512Hex(byte[] data, int len) 
	{
		MessageDigest md = null;
		StringBuffer buf = null;

		try 
		{
			md = MessageDigest.getInstance("SHA-512");
			md.reset();
			byte[] digest = md.digest(data);
			buf = new StringBuffer();
			for (byte b: digest) 
			{
				buf.append(String.format("%02X", b));
			}

		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		}

		return buf.toString();
	}
	
	/**
	 * Writes to the debug log under its own tag, wrapping the value's toString in markers.
	 */
	private static void logDebug( Object data )
	{
		Log.d ( "PL2303Multi_USB", ">==< " + data.toString () + " >==<" );
	}
	
	/**
	 * Returns -1 without a connection, otherwise controlTransfer's result, where only a negative
	 * value means failure.
	 */
	private int writeVendorRegister( UsbDeviceConnection connection, int address, int data )
	{
		if(connection == null)
		{
			return -1;
		}

		return connection.controlTransfer
				(
						REQUEST_TYPE_VENDOR_OUT, 
						REQUEST_VENDOR_WRITE, 
						address, 
						data, 
						null, 
						REQUEST_NONE, 
						controlTimeoutMs
				);
	}
	
	// data[0]-transfer result, data[1]-register value
	private int[] readVendorRegister( UsbDeviceConnection connection, int address )
	{
		// The register byte is widened with its sign, so values from 0x80 upward come back
		// negative; masking with 0xFF gives the unsigned value. On failure data[1] stays 0.
		int[] data = new int[2];
		byte[] readBuffer  = new byte[1]; 

		data[0] = 0;
		
		if(connection == null)
		{
			data[0] = -1;
			return data;
		}

		data[0] = connection.controlTransfer
				(
						REQUEST_TYPE_VENDOR_IN, 
						REQUEST_VENDOR_READ, 
						address, 
						REQUEST_NONE, 
						readBuffer, 
						1, 
						controlTimeoutMs
				);
		
		if(data[0] < 0)
		{
			return data;
		}

		data[1] = readBuffer[0];
	
		return data;		
	}
	
	// Read a value through the indirect address register 0x04.
	private int[] readVendorRegisterPair(
			UsbDeviceConnection connection,
			int address
	    	)
	{	
		// Same sequence as one step of detectChipModel: read 0x84, write address to register 0x04,
		// read 0x84 again, then return the read of 0x83, whose [1] holds the value. A failure at
		// an earlier step returns that step's array with its negative [0].
		int[] data = readVendorRegister(connection, 0x84);
		
		if ( data[0] < 0 )
		{
			return data;
		}
		
		data[0] = writeVendorRegister ( connection, 0x04, address );
		
		if ( data[0] < 0 )
		{
			return data;
		}
		
		data = readVendorRegister ( connection, 0x84 );
		
		if ( data[0] < 0 )
		{
			return data;
		}

		return readVendorRegister(connection, 0x83 );
	}
	
	private boolean detectChipModel
	(
			UsbDeviceConnection connection,
			UsbDeviceInfo device
	)
	{
		// Reads two bytes through the register-0x04 sequence, for indexes 0 and 1, and calls
		// setMtbChip(true) only when they are 0x7B and 0x06 in that order. Any failed transfer
		// clears the flag and returns false, after which initChip writes the default registers.
		int[] identityBytes = new int[2];

		for ( int count = 0; count < 2; count++ )
		{
			int[] data = readVendorRegister ( connection, 0x84 );
			
			if ( data[0] < 0 )
			{
				device.setMtbChip( false );
				return false;
			}

			data[0] = writeVendorRegister ( connection, 0x04, count );
			
			if ( data[0] < 0 )
			{
				device.setMtbChip ( false );
				return false;
			}

			if ( readVendorRegister ( connection, 0x84 )[0] < 0 )
			{
				device.setMtbChip ( false );
				return false;
			}

			data = readVendorRegister ( connection, 0x83 );
			
			if ( data[0] < 0 )
			{
				device.setMtbChip ( false );
				return false;
			}

			identityBytes[count] = data[1];
		}
		
		if ( (identityBytes[0] == 0x7B) && (identityBytes[1] == 0x06) )
		{
			device.setMtbChip ( true );
		}
		else
		{
			device.setMtbChip ( false );
		}

		return device.isMtbChip();
	}
	
	// Writes the default vendor register values and reads back 0x80..0x82.
	private int initVendorRegisters( UsbDeviceConnection connection )
	{
		// defaultValue[1] keeps Java's default of 0, so registers 0, 1 and 2 receive 0x01, 0x00
		// and 0x44. The return value is the last read's result, which is not negative on success.
		int[] defaultValue = new int[3];
		defaultValue[0] = 0x01;
		defaultValue[2] = 0x44;
		
		int[] result = new int[2];

		result[0] = writeVendorRegister 
				(
						connection, 
						GPIO_READ_REGISTER, 
						REQUEST_NONE 
				);
		
		if ( result[0] < 0 )
		{
			return result[0];
		}

		result[0] = writeVendorRegister 
				(
						connection, 
						GPIO_WRITE_REGISTER, 
						REQUEST_NONE 
				);
		
		if ( result[0] < 0 )
		{
			return result[0];
		}

		// Set initial values for registers.
		for ( int i = 0; i <= 2; i++ )
		{
			result[0] = writeVendorRegister 
					(
							connection, 
							i, 
							defaultValue[i] 
					);
			
			if ( result[0] < 0 )
			{
				return result[0];
			}				
		}

		for ( int i = 0x80; i <= 0x82; i++ )
		{
			result = readVendorRegister 
					( 
							connection, 
							i
					);
			
			if ( result[0] < 0 )
			{
				return result[0];
			}
		}
		
		return result[0];
	}
	
// ===================================================================
//	Function: Sets the time-out for all read and write accesses
//	Parameters: time-out in ms
//	Returns: false for a negative time-out
// ===================================================================
	public boolean PL2303Device_SetCommTimeouts( int timeout )
	{	
		// Control transfers keep controlTimeoutMs. The new values apply to all slots from their
		// next bulk transfer.
		if ( timeout < 0 ) return false;

		readTimeoutMs = timeout;
		writeTimeoutMs = timeout;
		
		return true;
	}
	
	public boolean PL2303Device_GetCommTimeouts( int deviceID )
	{	
		return true;
	}
	
	/* 
	 * Get the serial number through the device connection
	 */
	public String PL2303Device_GetSerialNumber( int deviceID )
	{
		// Returns null when no device is connected, deviceID is negative, the slot is empty or the
		// connection is missing. Here deviceID is not limited by connectedCount.
		done:
		{
			if ( connectedCount == 0 || deviceID < 0 )
			{
				break done;
			}

			UsbDeviceInfo device = null;

			// Setup device info.
			if ( deviceID >= 0 )
			{
				device = deviceInfos[deviceID];
			}
			
			if ( (device == null) || (device.getDevice() == null) )
			{
				break done;
			}

			UsbDeviceConnection connection = device.getConnection();
			
			if ( connection ==  null )
				return null;
			
			return connection.getSerial();
		}
		
		return null;
	}
	
	/*
	 * PWM Function
	 */
	public int PL2303TB_Set_PWM
	(
			int deviceID, 
			int target, 
			byte PrescalerCounterL,
			byte PrescalerCounterH
	)
	{
		// The prescaler joins the two bytes high then low, each masked to eight bits: H 0x01 and L
		// 0x2C give 0x012C, which is 300. Target 0 first writes 0 to register 0x02 and then uses
		// register 0x10; targets 1 to 3 use 0x11 to 0x13. Returns 0 on success, -1 for a bad
		// target, no connected device or no connection, -2 for an empty slot, or a failed write's
		// result.
		int returnValue = 0;
		
		int[] controlBuffer = new int[2];

		done:
		{
			if ( (connectedCount == 0) || (deviceID < 0) )
			{
				returnValue = -1;
				break done;
			}

			UsbDeviceInfo device = null;

			// Setup device info.
			if ( deviceID >= 0 )
			{
				device = deviceInfos[deviceID];
			}
			
			if ( (device == null) || (device.getDevice() == null) )
			{
				returnValue = -2;
				break done;
			}

			UsbDeviceConnection connection = device.getConnection();
			
			if ( connection ==  null )
			{
				returnValue = -1;
				break done;
			}

			int priscalerValue = ((PrescalerCounterH & 0xFF) << 8) + (PrescalerCounterL & 0xFF);
			int register = 0;
			
			switch ( target )
			{
				case 0:
					controlBuffer[0] = writeVendorRegister ( connection, 0x02, 0x00 );
					
					if ( controlBuffer[0] < 0 )
					{
						returnValue = controlBuffer[0];
						break done;
					}

					register = 0x10;
					break;
				case 1: register = 0x11; break;
				case 2: register = 0x12; break;
				case 3: register = 0x13; break;
				default: returnValue = -1; break done;
			}

			controlBuffer[0] = writeVendorRegister ( connection, register, priscalerValue );
			
			if ( controlBuffer[0] < 0 )
			{
				returnValue = controlBuffer[0];
				break done;
			}
		}
		
		return returnValue;
	}
		
	// ==================================================================================
	//	Detailed Description : Set the specified pin of either input or output
	// ==================================================================================
	public int PL2303TB_Enable_GPIO
	(
			int deviceID, 
			int target, 
			boolean enable
	)
	{
		// Pin n maps to bit n of a twelve-bit mask (pin 5 is 0x20), which starts from the slot's
		// stored GPIO_TB_12 value and is written to register 0x0E. Pins 6, 7 and 9 first write 0
		// to register 0x02. Pins outside 0 to 11 return -1 before the mask is written.
		int returnValue = 0;
		
		int[] controlBuffer = new int[2];

		done:
		{
			if ( (connectedCount == 0) || (deviceID < 0) )
			{
				returnValue = -1;
				break done;
			}

			UsbDeviceInfo device = null;

			// Setup device info.
			if ( deviceID >= 0 )
			{
				device = deviceInfos[deviceID];
			}
			
			if ( (device == null) || (device.getDevice() == null) )
			{
				returnValue = -2;
				break done;
			}

			UsbDeviceConnection connection = device.getConnection();
			
			if ( connection ==  null ) {
				returnValue = -1;
				break done;
			}

			if ( (target == 6) || (target == 7) || (target == 9) )
			{
				controlBuffer[0] = writeVendorRegister ( connection, 0x02, 0x00 );
				
				if ( controlBuffer[0] < 0 )
				{
					returnValue = controlBuffer[0];
					break done;
				}
			}
				
			int gpioValue = device.getGpioValue ( UsbDeviceInfo.GPIOPin.GPIO_TB_12 );

			switch ( target )
			{
				case 0: gpioValue = enable ? (gpioValue | 0x01) : (gpioValue & ~0x01); break;
				case 1: gpioValue = enable ? (gpioValue | 0x02) : (gpioValue & ~0x02); break;
				case 2: gpioValue = enable ? (gpioValue | 0x04) : (gpioValue & ~0x04); break;
				case 3: gpioValue = enable ? (gpioValue | 0x08) : (gpioValue & ~0x08); break;
				case 4: gpioValue = enable ? (gpioValue | 0x10) : (gpioValue & ~0x10); break;
				case 5: gpioValue = enable ? (gpioValue | 0x20) : (gpioValue & ~0x20); break;
				case 6: gpioValue = enable ? (gpioValue | 0x40): (gpioValue & ~0x40); break;
				case 7: gpioValue = enable ? (gpioValue | 0x80) : (gpioValue & ~0x80); break;
				case 8: gpioValue = enable ? (gpioValue | 0x100): (gpioValue & ~0x100); break;
				case 9: gpioValue = enable ? (gpioValue | 0x200): (gpioValue & ~0x200); break;
				case 10: gpioValue = enable ? (gpioValue | 0x400): (gpioValue & ~0x400); break;
				case 11: gpioValue = enable ? (gpioValue | 0x800): (gpioValue & ~0x800); break;
				default: return -1;
			}

			controlBuffer[0] = writeVendorRegister ( connection, 0x0E, gpioValue );
									
			if ( controlBuffer[0] < 0 )
			{
				returnValue = controlBuffer[0];
				break done;
			}
		}
				
		return returnValue;
	}
	
	// ==================================================================================
	// HXD model only
	//	Set the specified pin of either input or output
	// ==================================================================================
	public int PL2303HXD_Enable_GPIO(
			int deviceID,
			int target, 
			boolean state
			)
	{
		// Pins 0 and 1 set or clear bit pin+4 of register 0x81 and write the result to register
		// 0x01, so pin 1 is 0x20. Pins 2 and 3 change two bits (0x03 or 0x0C) of the stored
		// GPIO_23 value and write it to register 0x0C. Pins 4 to 7 use two bits each of GPIO_4567,
		// pin 6 being 0x30, written to register 6. The stored copy is updated before its write is
		// sent.
		int returnValue = 0;
		
		int[] controlBuffer = new int[2];

		done:
		{
			if ( (connectedCount == 0) || (deviceID < 0) )
			{
				returnValue = -1;
				break done;
			}

			UsbDeviceInfo device = null;

			// Setup device info.
			if ( deviceID >= 0 )
			{
				device = deviceInfos[deviceID];
			}
			
			if ( (device == null) || (device.getDevice() == null) )
			{
				returnValue = -2;
				break done;
			}

			UsbDeviceConnection connection = device.getConnection();
			
			switch ( target )
			{
				case 0:
				case 1:
					{
						int[] registerValue = readVendorRegister ( connection, 0x81 );
						
						if ( registerValue[0] < 0 )
						{
							returnValue = registerValue[0];
							break done;
						}

						registerValue[1] = state ? (registerValue[1] | (1 << ( target + 4 ))) : 
							(registerValue[1] & ~(1 << ( target + 4 )));	

						registerValue[0] = writeVendorRegister ( connection, 0x01, registerValue[1] );
						
						if ( registerValue[0] < 0 )
						{
							returnValue = registerValue[0];
							break done;
						}
					}
					
					break;
	
				case 2:
					{
						int gpioValue = device.getGpioValue( UsbDeviceInfo.GPIOPin.GPIO_23 );
						gpioValue = state ? (gpioValue | 0x03) : (gpioValue & ~0x03);
						device.setGpioValue ( UsbDeviceInfo.GPIOPin.GPIO_23, gpioValue );
						controlBuffer[0] = writeVendorRegister ( connection, 0x0C, gpioValue );
						
						if ( controlBuffer[0] < 0 )
						{
							returnValue = controlBuffer[0];
							break done;
						}
					}
					break;

				case 3:
					{
						int gpioValue = device.getGpioValue( UsbDeviceInfo.GPIOPin.GPIO_23 );
						gpioValue = state ? (gpioValue | 0x0C) : (gpioValue & ~0x0C);
						device.setGpioValue ( UsbDeviceInfo.GPIOPin.GPIO_23, gpioValue );
						controlBuffer[0] = writeVendorRegister ( connection, 0x0C, gpioValue );
						
						if ( controlBuffer[0] < 0 )
						{
							returnValue = controlBuffer[0];
							break done;
						}
					}
					break;
	
				case 4:
				case 5:
				case 6:
				case 7:
					{
						// Two enable bits per pin, starting at bit 0 for pin 4.
						int mask = 0x03 << ( (target - 4) * 2 );
						int gpioValue = device.getGpioValue ( UsbDeviceInfo.GPIOPin.GPIO_4567 );
						gpioValue = state ? (gpioValue | mask) : (gpioValue & ~mask);
						device.setGpioValue ( UsbDeviceInfo.GPIOPin.GPIO_4567, gpioValue );
						controlBuffer[0] = writeVendorRegister ( connection, 6, gpioValue );
					}
					break;
					
				// Invalid value.
				default:
					returnValue = -1;
					break done;
			}
						
			returnValue = 0;
		}
				
		return returnValue;
	}
	
	// ==================================================================================
	//	Detailed Description: Set the output value of the specified pin.
	// ==================================================================================
	public	int PL2303TB_Set_GPIO_Value
	(
			int deviceID, 
			int target, 
			int value
	)
	{
		// Reads register 0x8F, which must succeed. It then writes to register 0x0F a value holding
		// only the target pin's bit, set when value is 1 and clear for any other value: pin 9 with
		// value 1 writes 0x200. Pins outside 0 to 11 return -1.
		int returnValue = 0;
		
		int[] controlBuffer = new int[2];

		done:
		{
			if ( (connectedCount == 0) || (deviceID < 0) )
			{
				returnValue = -1;
				break done;
			}

			UsbDeviceInfo device = null;

			// Setup device info.
			if ( deviceID >= 0 )
			{
				device = deviceInfos[deviceID];
			}
			
			if ( (device == null) || (device.getDevice() == null) )
			{
				returnValue = -2;
				break done;
			}

			UsbDeviceConnection connection = device.getConnection();
			
			if ( connection == null )
			{
				returnValue =  -1;
				break done;
			}
					
			int outputBits = 4;
			
			controlBuffer = readVendorRegister ( connection, 0x8F );
			
			if ( controlBuffer[0] < 0 )
			{
				returnValue = controlBuffer[0];
				break done;
			}

			switch ( target )
			{
				case 0:
					outputBits = value == 1 ? 0x01 : 0;
					break;
				
				case 1:
					outputBits = value == 1 ? 0x02 : 0;
					break;

				case 2:
					outputBits = value == 1 ? 0x04 : 0;
					break;

				case 3:
					outputBits = value == 1 ? 0x08 : 0;
					break;

				case 4:
					outputBits = value == 1 ? 0x10 : 0;
					break;

				case 5:
					outputBits = value == 1 ? 0x20 : 0;
					break;

				case 6:
					outputBits = value == 1 ? 0x40 : 0;
					break;

				case 7:
					outputBits = value == 1 ? 0x80 : 0;
					break;

				case 8:
					outputBits = value == 1 ? 0x100 : 0;
					break;

				case 9:
					outputBits = value == 1 ? 0x200 : 0;
					break;

				case 10:
					outputBits = value == 1 ? 0x400 : 0;
					break;

				case 11:
					outputBits = value == 1 ? 0x800 : 0;
					break;
						
			    default:
			    	returnValue = -1;
			    	break done;
			}

			controlBuffer[0] = writeVendorRegister ( connection, 0x0F, outputBits );
			
			if ( controlBuffer[0] < 0 )
			{
				returnValue = controlBuffer[0];
				break done;
			}
		}

		return returnValue;
	}    

	// ==================================================================================
	//	Detailed Description: Set the output value of the specified pin
	// ==================================================================================
	public int PL2303HXD_Set_GPIO_Value
	(
			int deviceID,
			int target,
			int value
	)
	{
		// Only value 1 sets a pin; any other value clears it. Pins 0 and 1 use bit pin+6 of
		// register 0x81, written back through 0x01 (pin 0 is 0x40). Pins 2 and 3 use bits 0 and 1
		// of register 0x8D, written through 0x0D. Pins 4 to 7 use bits 0 to 3 of the stored
		// GPIO_4567 state, written to register 0x07. These are the bits PL2303HXD_Get_GPIO_Value
		// tests.
		int returnValue = 0;
		
		int[] controlBuffer = new int[2];

		done:
		{

			if ( (connectedCount == 0) || (deviceID < 0) )
			{
				returnValue = -1;
				break done;
			}

			UsbDeviceInfo device = null;

			// Setup device info.
			if ( deviceID >= 0 )
			{
				device = deviceInfos[deviceID];
			}
			
			if ( (device == null) || (device.getDevice() == null) )
			{
				returnValue = -2;
				break done;
			}

			UsbDeviceConnection connection = device.getConnection();
	
			switch ( target )
			{
				case 0:
				case 1:
					{
						int[] registerValue = readVendorRegister ( connection, 0x81 );
						
						if ( registerValue[0] < 0 )
						{
							returnValue = registerValue[0];
							break done;
						}

						registerValue[1] = value == 1 ? (registerValue[1] | (1 << (target + 6))) : (registerValue[1] & ~(1 << (target + 6)));	

						registerValue[0] = writeVendorRegister ( connection, 0x01, registerValue[1] );
						
						if ( registerValue[0] < 0 )
						{
							returnValue = registerValue[0];
							break done;
						}					
					}
					
					break;
	
				case 2:
				case 3:
					{
						int[] registerValue = readVendorRegister ( connection, 0x8D );
						
						if ( registerValue[0] < 0 )
						{
							returnValue = registerValue[0];
							break done;
						}
						
						registerValue[1] = value == 1 ? (registerValue[1] | (1 << (target - 2))) : (registerValue[1] & ~(1 << (target-2)));	

						registerValue[0] = writeVendorRegister ( connection, 0x0D, registerValue[1] );
						
						if ( registerValue[0] < 0 )
						{
							returnValue = registerValue[0];
							break done;
						}						
					}
					
					break;
	
				case 4:
				case 5:
				case 6:
				case 7:
						{
							int gpioState = device.getGpioState( UsbDeviceInfo.GPIOPin.GPIO_4567 );
							if(gpioState == 0)
								gpioState = 0;
							gpioState = value == 1 ? (gpioState | (1 << (target - 4))) : 
								(gpioState & ~(1 << (target - 4)));
							device.setGpioState( UsbDeviceInfo.GPIOPin.GPIO_4567, gpioState );	
							
							controlBuffer[0] = writeVendorRegister 
									( 
											connection, 
											0x07, 
											gpioState
									);	
							
							if ( controlBuffer[0] < 0 )
							{
								returnValue = controlBuffer[0];
								break done;
							}
						}

						break;
						
				default:
					returnValue = -1;
					break done;
			}
			
			returnValue = 0;
		}
		
		return returnValue;
	}
	
	/*
	 * Read the value of the specified GPIO pin; result[0] is the status, result[1] the value
	 */
	public	int[] PL2303HXD_Get_GPIO_Value
	(
			int deviceID, 
			int target
	)
	{
		// Negative [0] values: -1 when no device is connected, deviceID is negative or the pin is
		// outside 0 to 7; -2 for an empty slot; or the read's own failure. [1] is reduced to 1 or
		// 0 from the masked bit. Pins 4 to 7 read register 0x87, which
		// PL2303HXD_GetCommModemStatus also reads.
		int controlBuffer[] = new int[2];
		
		done:
		{
			if ( (connectedCount == 0) || (deviceID < 0) )
			{
				controlBuffer[0] = -1;
				break done;
			}

			UsbDeviceInfo device = null;

			// Setup device info.
			if ( deviceID >= 0 )
			{
				device = deviceInfos[deviceID];
			}
			
			if ( (device == null) || (device.getDevice() == null) )
			{
				controlBuffer[0] = -2;
				break done;
			}

			UsbDeviceConnection connection = device.getConnection();

			int address;
			int mask;
			
			switch ( target )
			{
				case 0: address = 0x81; mask = 0x40; break;
				case 1: address = 0x81; mask = 0x80; break;
				case 2: address = 0x8D; mask = 0x01; break;
				case 3: address = 0x8D; mask = 0x02; break;
				case 4: address = 0x87; mask = 0x01; break;
				case 5: address = 0x87; mask = 0x02; break;
				case 6: address = 0x87; mask = 0x04; break;
				case 7: address = 0x87; mask = 0x08; break;
				default:
					{
						controlBuffer[0] = -1;
						
						break done;
					}
			}

			controlBuffer = readVendorRegister ( connection, address );
			
			if ( controlBuffer[0] < 0 )
			{
				break done;
			}

			if ( (controlBuffer[1] & mask) == mask )
			{
				controlBuffer[1] = 0x01;
			}
			else
			{
				controlBuffer[1] = 0x00;
			}
		}
				
		return controlBuffer;
	}
	
	/*
	 * Set the DTR line
	*/
	public int PL2303HXD_SetDTR
	(
			int deviceID, 
			boolean state
	)
	{
		// DTR is bit 0x01 of the stored DTR/RTS state, and the bit is added or removed only when
		// it differs: with stored state 0x02 and true, the request carries 0x03. The new state is
		// stored only after the class request succeeds; a failure returns -3. deviceID must be
		// below connectedCount.
		int returnValue = 0;
		
		done:
		{
			if ( (connectedCount == 0) || (deviceID < 0) || (connectedCount <= deviceID) )
			{
				returnValue = -1;
				break done;
			}

			UsbDeviceInfo device = null;

			// Setup device info.
			if ( deviceID >= 0 )
			{
				device = deviceInfos[deviceID];
			}
			
			if ( (device == null) || (device.getDevice() == null) )
			{
				returnValue = -2;
				break done;
			}

			UsbDeviceConnection connection = device.getConnection();

			int lineState = device.getModemControl( UsbDeviceInfo.MODEMCtrlPin.MODEM_DTRRTS );

			if ( (state == true) && (0x01 != (lineState & 0x01)) )
			{
				lineState += 0x01;
			}

			if ( (state == false) && (0x01 == (lineState & 0x01)) )
			{
				lineState -= 0x01;
			}

			if ( connection.controlTransfer ( REQUEST_TYPE_OUT_INTERFACE, SET_CONTROL_LINE_REQUEST, lineState, 0, null, 0, controlTimeoutMs ) < 0 )
			{
				returnValue = -3;
				break done;
			}
			else
			{
				device.setModemControl ( UsbDeviceInfo.MODEMCtrlPin.MODEM_DTRRTS, lineState );
			}

			returnValue = 0;
		}
		
		return returnValue;
	}

	public int PL2303HXD_SetRTS 
	(
			int deviceID, 
			boolean state
	)
	{
		// Mirror of PL2303HXD_SetDTR for bit 0x02: with stored state 0x01, true sends 0x03. A
		// failed request returns controlTransfer's own negative result instead of -3.
		int returnValue = 0;

		done:
		{
			if ( (connectedCount == 0) || (deviceID < 0) || (connectedCount <= deviceID) )
			{
				returnValue = -1;
				break done;
			}

			UsbDeviceInfo device = null;

			// Setup device info.
			if ( deviceID >= 0 )
			{
				device = deviceInfos[deviceID];
			}
			
			if ( (device == null) || (device.getDevice() == null) )
			{
				returnValue = -2;
				break done;
			}

			UsbDeviceConnection connection = device.getConnection();
			
			int lineState = device.getModemControl ( UsbDeviceInfo.MODEMCtrlPin.MODEM_DTRRTS );

			if ( (state == true) && (0x02 != (lineState & 0x02)) )
			{
				lineState += 0x02;
			}

			if ( (state == false) && (0x02 == (lineState & 0x02)) )
			{
				lineState -= 0x02;
			}

			int result = connection.controlTransfer ( REQUEST_TYPE_OUT_INTERFACE, SET_CONTROL_LINE_REQUEST, 
					lineState, 0, null, 0, controlTimeoutMs );
			
			if ( result < 0 )
			{
				returnValue = result;
				break done;
			}
			else
			{
				device.setModemControl ( UsbDeviceInfo.MODEMCtrlPin.MODEM_DTRRTS, lineState );
			}
			
			returnValue = 0;
		}

		return returnValue;
	}
	
	//==================================================================
	//	Function: Return status of the modem control lines
	//	Parameters: Device_index
	//	Returns: [0] status, [1] PL2303HXD_*_ON flags
	//==================================================================
	public	int[] PL2303HXD_GetCommModemStatus(int deviceID)
	{
		// Reads register 0x87, where a bit is 0 when its line is active: bit 0 is RI, bit 1 DCD,
		// bit 2 DSR and bit 3 CTS. A raw 0x06 gives RI and CTS, which is 0x88. On success the
		// readVendorRegister array itself is returned with [1] replaced, so [0] holds the read's
		// result rather than 0; a failed read returns that array unchanged.
		int[] controlBuffer = new int[2];
		
		done:
		{
			if ( (connectedCount == 0) || (deviceID < 0) || (connectedCount <= deviceID) )
			{
				controlBuffer[0] = -1;
				break done;
			}

			UsbDeviceInfo device = null;

			// Setup device info.
			if ( deviceID >= 0 )
			{
				device = deviceInfos[deviceID];
			}
			
			if ( (device == null) || (device.getDevice() == null) )
			{
				controlBuffer[0] = -2;
				break done;
			}

			UsbDeviceConnection connection = device.getConnection();
			
			if ( connection == null )
			{
				controlBuffer[0] = -1;
				break done;
			}

			controlBuffer[0] = 0;

			int[] status = readVendorRegister ( connection, 0x87 );

			if ( status[0] < 0 )
			{
				return status;
			}

			// The status bits are active low.
			int modemStatus = 0;

			if ( (status[1] & 0x01) != 0x01 )
			{
				modemStatus = PL2303HXD_RI_ON;
			}

			modemStatus = (status[1] & 0x02) == 0x02 ? (modemStatus & ~PL2303HXD_DCD_ON) : (modemStatus | PL2303HXD_DCD_ON);
			modemStatus = (status[1] & 0x04) == 0x04 ? (modemStatus & ~PL2303HXD_DSR_ON) : (modemStatus | PL2303HXD_DSR_ON);
			status[1] = (status[1] & 0x08) == 0x08 ? (modemStatus & ~PL2303HXD_CTS_ON) : (modemStatus | PL2303HXD_CTS_ON);
			
			return status;
		}
		
		return controlBuffer;
	}
}
