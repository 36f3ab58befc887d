/*
 * Builds a demonstration sample list by parsing a comma-separated integer pattern, repeating it
 * ten times, copying each value into every signal of a standard 12-lead layout at 1000 Hz and
 * placing markers at fixed positions within each repetition. The first successful call fills a
 * static cache; every later call returns cloneMutable of that cache, whatever code it is given.
 * The method is synchronized, so concurrent first calls cannot both build and assign the cache.
 */
package ch.schiller.fx.components.wavewidget;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.utils.IntMap;

public final class SampleDataUtils
{
  /**
   * Example data code for the preview pattern
   */
  public static final String DEFAULT_PREVIEW_CODE = "0,1,-2,-1,-1,0,-3,0,-1,-3,-2,-1,-5,-4,-2,-2,-2,0,0,-2,-2,-1,-3,-3,0," +
      "-2,-1,0,0,-2,-1,-1,-3,-3,0,-2,-2,-1,-1,-2,-1,-1,-5,-3,-1,-2,-2,1,0,0,-1,0,-3,-3,0,-4,-1,-1,-1,-1,-1,-1," +
      "-2,-2,-1,-1,-1,0,-2,-4,-1,0,-4,-3,-2,-3,-4,-1,0,-3,-1,0,-2,-2,0,-2,-2,2,2,-1,-2,-3,-3,-2,0,-2,-2,1,0,-3,0," +
      "-1,-4,-3,-1,-3,-3,0,1,0,0,0,-4,-2,0,-3,-4,2,1,0,0,-1,-2,-3,-2,-2,-2,-1,0,0,-1,-2,-6,-4,-1,-3,-3,0,0,-3," +
      "-1,-1,-2,-2,1,9,15,28,40,42,55,71,83,94,100,103,110,114,114,119,128,125,115,115,116,114,113,118,118,115,108," +
      "103,100,93,89,78,73,73,65,59,50,43,32,28,19,14,11,4,1,-2,-2,0,-2,-3,0,-2,-1,0,0,-2,-1,1,-2,-2,1,-2,-2,0,-1," +
      "-2,-1,-1,-3,-1,-1,0,-2,0,-1,-3,-1,0,-3,-3,-2,-3,0,1,0,-2,0,0,-1,0,1,-2,-3,2,2,-15,-44,-63,-90,-110,-102," +
      "-76,-20,131,261,332,437,564,696,822,927,1073,1190,1268,1298,1347,1382,1413,1420,1406,1388,1333,1277,1252," +
      "1182,1084,964,801,644,499,368,224,106,42,-100,-251,-294,-297,-256,-218,-178,-131,-110,-89,-87,-88,-87,-86," +
      "-87,-86,-86,-87,-85,-85,-86,-87,-86,-86,-89,-89,-86,-89,-91,-87,-88,-88,-85,-85,-87,-89,-86,-87,-86,-87," +
      "-87,-89,-87,-85,-87,-88,-86,-87,-88,-86,-86,-87,-88,-86,-88,-88,-86,-88,-89,-86,-85,-88,-86,-86,-89,-90," +
      "-87,-87,-88,-85,-87,-90,-86,-86,-87,-88,-85,-76,-73,-70,-68,-61,-58,-58,-55,-46,-44,-46,-41,-32,-30,-29," +
      "-22,-14,-16,-14,-9,-4,-1,8,19,33,49,58,58,67,81,94,108,118,128,138,156,171,182,188,202,214,228,242,246,248," +
      "258,263,267,272,277,281,288,292,292,286,282,279,275,275,278,270,264,265,262,246,238,233,230,222,219,208," +
      "196,193,191,179,167,161,148,135,133,130,120,116,107,101,104,100,91,87,86,76,73,76,70,59,60,60,52,45,46,38," +
      "31,30,24,16,15,13,5,0,2,0,0,2,1,-1,2,1,-1,0,0,0,-1,0,0,-1,0,1,-1,-1,-2,-3,-2,0,2,-1,1,-1,-4,-1,1,-1,-2,1," +
      "0,-2,1,1,-1,-1,1,-1,0,1,0,1,1,1,-2,-1,-1,-2,-3,1,1,0,-1,-1,-2,-1,2,0,-1,2,1,-1,-1,0,-1,0,0,-1,-1,1,0," +
      "0,1,0,-3,-2,-1,-2,-4,0,1,0,1,1,-3,-2,-2,-3,-3,-1,-2,-3,1,1,-2,-1,0,0,-1,2,1,0,2,1,-1,0,2,1,0,1,-1,-4,-1," +
      "-1,-2,-2,-1,-2,-2,2,0,-2,0,0,-1,-1,-1,-2,-1,1,1,-1";


  /**
   * Default marker preview list code
   */
  public static final IntMap<EMarker> MARKER_MAP = new IntMap<>(5);

  /**
   * Cache for the samplelist to avoid recalculation, only one need to exist, cannot be reset.
   */
  private static ISampleList2D cachedSampleList = null;



  /**
   * Hidden ctor
   */
  private SampleDataUtils()
  {
  }

  static {
    // Setup marker map
    MARKER_MAP.put(282, EMarker.P_ONSET);
    // Keys are positions inside one pattern repetition, matched below via sampleIdx %
    // codes.length, so each marker recurs once per repetition; a key at or beyond the pattern
    // length never matches.
    MARKER_MAP.put(378, EMarker.P_OFFSET);
    MARKER_MAP.put(472, EMarker.QRS_ONSET);
    MARKER_MAP.put(574, EMarker.QRS_OFFSET);
    MARKER_MAP.put(934, EMarker.T_OFFSET);
  }

  /**
   * Creates sample data from a string based input. Once created, a copy of the cached data is returned.
   */
  public static synchronized ISampleList2D createWaveDataBufferFromString(String code)
  {
    if (cachedSampleList != null) {
      return cachedSampleList.cloneMutable();
    }

    // Any token that is not a plain integer, such as one with surrounding spaces, makes parseInt
    // below throw NumberFormatException, and the cache stays empty.
    final String[] codes = code.split(",");

    // The buffer holds ten repetitions; e.g. a 3-value pattern yields 30 samples.
    IMutableSampleList2D dataBuffer = MutableSampleArray2D.createFilledArray(
        new SignalMetaData2D(SignalBandwidthFactory.DIAGNOSTIC, EPowerlineFilter.OFF, Resolution.ONE_MICRO,
                              SamplingFrequency._1000HZ, ELeadConfiguration.Standard12.getSignals()), codes.length * 10
    );

    int signalCount = dataBuffer.getSignalCount();
    for (int sampleIdx = 0; sampleIdx < codes.length * 10; sampleIdx++) {
      // Sample 4 of a 3-value pattern takes codes[4 % 3] = codes[1], and the same value goes to
      // every signal.
      int value = Integer.parseInt(codes[sampleIdx % codes.length]);
      for (int signalIdx = 0; signalIdx < signalCount; signalIdx++) {
        dataBuffer.setValue(sampleIdx, signalIdx, value);
      }

      if (MARKER_MAP.containsKey(sampleIdx % codes.length)) {
        dataBuffer.setMarker(sampleIdx, MARKER_MAP.get(sampleIdx % codes.length));
      }
    }

    // The cache holds a cloneMutable result instead of the buffer handed back to this first
    // caller.
    cachedSampleList = dataBuffer.cloneMutable();
    return dataBuffer;
  }
}
