package tw.com.meldaren.pl2303multilib;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.EnumMap;

/**
 * One device slot of PL2303MultiLib: the USB device held there, its open connection, claimed
 * interface and endpoints, what was learnt of its chip, and the cached state of its control lines
 * and GPIO registers (the chip's registers are write-only for some of these, so the library keeps
 * the last value written here).
 */
class UsbDeviceInfo {
    /** GPIO register groups whose last written value is cached. */
    enum GPIOPin {
        GPIO_TB_12, GPIO_23, GPIO_4567
    }

    /** Control-line registers whose last written value is cached. */
    enum MODEMCtrlPin {
        MODEM_DTRRTS
    }

    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint bulkIn;
    private UsbEndpoint bulkOut;
    private UsbEndpoint interruptIn;
    /**
     * Both names start as "", not null; reset returns them to "".
     */
    private String deviceName = "";
    private String model = "";
    private boolean presetChip;
    private int chipType;
    private boolean mtbChip;
    private boolean ringIndicatorMode;
    private boolean xonXoff;
    /**
     * Sending starts allowed; reset restores this so an XOFF never carries over to the next
     * device.
     */
    private boolean txEnabled = true;
    /**
     * An absent entry reads as 0 through the getters, so clearing these maps resets every cached
     * register to 0.
     */
    private final EnumMap<GPIOPin, Integer> gpioValues = new EnumMap<>(GPIOPin.class);
    private final EnumMap<GPIOPin, Integer> gpioStates = new EnumMap<>(GPIOPin.class);
    private final EnumMap<MODEMCtrlPin, Integer> modemControls = new EnumMap<>(MODEMCtrlPin.class);

    /** Empties the slot: no device, no connection, every cached value back to its start. */
    void reset() {
        device = null;
        connection = null;
        usbInterface = null;
        bulkIn = null;
        bulkOut = null;
        interruptIn = null;
        deviceName = "";
        model = "";
        presetChip = false;
        chipType = 0;
        mtbChip = false;
        ringIndicatorMode = false;
        xonXoff = false;
        txEnabled = true;
        gpioValues.clear();
        gpioStates.clear();
        modemControls.clear();
    }

    /** Takes the device with its open connection and claimed interface into this slot. */
    void attach(UsbDevice device, UsbDeviceConnection connection, UsbInterface usbInterface) {
        // Endpoints are set separately, so isReady stays false until both bulk endpoints are
        // given.
        this.device = device;
        this.connection = connection;
        this.usbInterface = usbInterface;
    }

    /** Ready once a device with an open connection and both bulk endpoints is attached. */
    boolean isReady() {
        // The interrupt endpoint is not required for readiness.
        return device != null && connection != null && bulkIn != null && bulkOut != null;
    }

    UsbDevice getDevice() {
        return device;
    }

    UsbDeviceConnection getConnection() {
        return connection;
    }

    String getDeviceName() {
        return deviceName;
    }

    void setDeviceName(String deviceName) {
        // null becomes "", so getDeviceName never returns null.
        this.deviceName = deviceName == null ? "" : deviceName;
    }

    /** The "VID:PID" model; a preset chip skips model detection when it is opened. */
    void setModel(String model, boolean presetChip) {
        // Unlike deviceName, model is stored as given, null included.
        this.model = model;
        this.presetChip = presetChip;
    }

    boolean isPresetChip() {
        return presetChip;
    }

    /**
     * in true sets the bulk IN endpoint, false the bulk OUT.
     */
    void setBulkEndpoint(UsbEndpoint endpoint, boolean in) {
        if (in) {
            bulkIn = endpoint;
        } else {
            bulkOut = endpoint;
        }
    }

    UsbEndpoint getBulkEndpoint(boolean in) {
        return in ? bulkIn : bulkOut;
    }

    void setInterruptEndpoint(UsbEndpoint endpoint) {
        interruptIn = endpoint;
    }

    int getChipType() {
        return chipType;
    }

    void setChipType(int chipType) {
        this.chipType = chipType;
    }

    boolean isMtbChip() {
        return mtbChip;
    }

    void setMtbChip(boolean mtbChip) {
        this.mtbChip = mtbChip;
    }

    boolean isRingIndicatorMode() {
        return ringIndicatorMode;
    }

    void setRingIndicatorMode(boolean ringIndicatorMode) {
        this.ringIndicatorMode = ringIndicatorMode;
    }

    boolean isXonXoff() {
        return xonXoff;
    }

    void setXonXoff(boolean xonXoff) {
        this.xonXoff = xonXoff;
    }

    /** false between an XOFF and the next XON from the device. */
    boolean isTxEnabled() {
        return txEnabled;
    }

    void setTxEnabled(boolean txEnabled) {
        this.txEnabled = txEnabled;
    }

    int getGpioValue(GPIOPin pin) {
        Integer value = gpioValues.get(pin);
        // A pin group never written reads 0, the same as after reset.
        return value == null ? 0 : value;
    }

    void setGpioValue(GPIOPin pin, int value) {
        gpioValues.put(pin, value);
    }

    int getGpioState(GPIOPin pin) {
        Integer value = gpioStates.get(pin);
        return value == null ? 0 : value;
    }

    void setGpioState(GPIOPin pin, int value) {
        gpioStates.put(pin, value);
    }

    int getModemControl(MODEMCtrlPin pin) {
        Integer value = modemControls.get(pin);
        return value == null ? 0 : value;
    }

    void setModemControl(MODEMCtrlPin pin, int value) {
        modemControls.put(pin, value);
    }
}
