/*
 * Tables of the local cache behind EntouchContentProvider, one per table it maps, with the
 * columns the responses and repositories write and the screens read. The primary keys are the
 * ones the bulk upsert (BulkInsertHelper) matches rows on. _LastUpdated is the time a row was
 * written; __UpdateState marks rows a clean-up may remove.
 * Statements end with two semicolons and a line break (see app.sql.SqlScript).
 */

DROP TABLE IF EXISTS Facility;;

DROP TABLE IF EXISTS contact;;

DROP TABLE IF EXISTS [Zone];;

DROP TABLE IF EXISTS Alert;;

DROP TABLE IF EXISTS HvacSchedule;;

DROP TABLE IF EXISTS AdvancedHvacSchedule;;

DROP TABLE IF EXISTS HvacEvent;;

DROP TABLE IF EXISTS Weather;;

DROP TABLE IF EXISTS ZoneLog;;

DROP TABLE IF EXISTS GmLog;;

DROP TABLE IF EXISTS DailyEnergy;;

DROP TABLE IF EXISTS DailyHvacMinutes;;

DROP TABLE IF EXISTS LightLoad;;

DROP TABLE IF EXISTS RcLog;;

DROP TABLE IF EXISTS Rsm;;

DROP TABLE IF EXISTS SensorLog;;

DROP TABLE IF EXISTS SensorEntry;;

DROP TABLE IF EXISTS SensorLogEntry;;

DROP TABLE IF EXISTS LightingSchedule;;

DROP TABLE IF EXISTS AdvancedLightingSchedule;;

DROP TABLE IF EXISTS Dc;;

DROP TABLE IF EXISTS DcEvent;;

DROP TABLE IF EXISTS DcSchedule;;

DROP TABLE IF EXISTS DcLog;;

CREATE TABLE Facility (
    _id INTEGER PRIMARY KEY,
    Name TEXT,
    TimeZone INTEGER,
    AddressLine1 TEXT,
    AddressLine2 TEXT,
    City TEXT,
    Country TEXT,
    State TEXT,
    Zipcode TEXT,
    TempScale INTEGER,
    VacHeat INTEGER,
    OccHeat INTEGER,
    VacCool INTEGER,
    OccCool INTEGER,
    Latitude REAL,
    Longitude REAL,
    OwnerAccountId INTEGER,
    IsActive INTEGER,
    Category1 TEXT,
    Category2 TEXT,
    Category3 TEXT,
    Category4 TEXT,
    Category5 TEXT,
    Category6 TEXT,
    Category7 TEXT,
    SensorCategoryId1 INTEGER,
    SensorCategoryId2 INTEGER,
    SensorCategoryId3 INTEGER,
    SensorCategoryId4 INTEGER,
    SensorCategoryId5 INTEGER,
    SensorLabel1 TEXT,
    SensorLabel2 TEXT,
    SensorLabel3 TEXT,
    SensorLabel4 TEXT,
    SensorLabel5 TEXT,
    HasInternalSensors INTEGER,
    EnergyMonitorCount INTEGER,
    ZoneCount INTEGER,
    EnergyMonitorOnly INTEGER,
    ZoneGatewaysOnly INTEGER,
    HasPulseInput INTEGER,
    HasEnTouch360Features INTEGER,
    AdvancedScheduleEnabled INTEGER,
    rsmCount INTEGER,
    dcCount INTEGER,
    rcLightCount INTEGER,
    HasEnterpriseFeatures INTEGER,
    AlertCount INTEGER,
    GatewayCount INTEGER,
    Roles INTEGER,
    _RolesLastUpdated INTEGER,
    _CurrentUserId INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER
);;

CREATE TABLE contact (
    _id INTEGER PRIMARY KEY,
    ContactType INTEGER,
    Name TEXT,
    FirstName TEXT,
    LastName TEXT,
    AlertType INTEGER,
    Address TEXT,
    City TEXT,
    State TEXT,
    Postalcode TEXT,
    Email TEXT,
    PhoneNumber TEXT,
    Title TEXT,
    Website TEXT,
    FacilityOwnerAccountId INTEGER,
    FacilityId INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER
);;

CREATE TABLE [Zone] (
    _id INTEGER PRIMARY KEY,
    FacilityId INTEGER,
    Name TEXT,
    MiWiMacAddress TEXT,
    DeviceMacAddress TEXT,
    Temperature INTEGER,
    TemperatureType INTEGER,
    CoolSet INTEGER,
    HeatSet INTEGER,
    Occupancy INTEGER,
    HvacMode INTEGER,
    HvacStatus INTEGER,
    FanMode INTEGER,
    FanStatus INTEGER,
    FanCirculationTime INTEGER,
    SecurityMode INTEGER,
    SecurityRangeType INTEGER,
    SecurityAdjustmentRange INTEGER,
    HoldDuration INTEGER,
    EnergyManagementMode INTEGER,
    ScheduleType INTEGER,
    DevicePlatform INTEGER,
    AdjustmentOption INTEGER,
    SequencerMode INTEGER,
    TempRange INTEGER,
    Passcode TEXT,
    SecretCode TEXT,
    MasterControllerName TEXT,
    Firmware REAL,
    OverrideStatus INTEGER,
    OverrideAccess INTEGER,
    MinCoolSetPoint INTEGER,
    MaxCoolSetPoint INTEGER,
    MinHeatSetPoint INTEGER,
    MaxHeatSetPoint INTEGER,
    ConfigMaxHeatSetPoint INTEGER,
    ConfigMinCoolSetPoint INTEGER,
    BaseCoolSetPoint INTEGER,
    BaseHeatSetPoint INTEGER,
    UpperCoolBounds INTEGER,
    LowerCoolBounds INTEGER,
    UpperHeatBounds INTEGER,
    LowerHeatBounds INTEGER,
    MinimumDeadBand INTEGER,
    AlertCount INTEGER,
    IsOnline INTEGER,
    IsGatewayOnly INTEGER,
    IsSmartRecoveryOn INTEGER,
    IsDehumidifyingActive INTEGER,
    IsDrEventActive INTEGER,
    IsPeakEnergyManagementActive INTEGER,
    ExternalSensor1Online INTEGER,
    ExternalSensor1Name TEXT,
    ExternalSensor1Value INTEGER,
    ExternalSensor1Category INTEGER,
    ExternalSensor2Online INTEGER,
    ExternalSensor2Name TEXT,
    ExternalSensor2Value INTEGER,
    ExternalSensor2Category INTEGER,
    ServerLastUpdated INTEGER,
    VersionCapabilities INTEGER,
    IsMonitoredByGm INTEGER,
    MonitoringGmBranch INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER
);;

CREATE TABLE Alert (
    _id INTEGER PRIMARY KEY,
    FacilityId INTEGER,
    ZoneId INTEGER,
    isAcknowledged INTEGER,
    Description TEXT,
    FacilityName TEXT,
    UnitName TEXT,
    RcId INTEGER,
    EventDate INTEGER,
    EventClearedDate INTEGER,
    isActive INTEGER,
    EventAssertedDate INTEGER,
    AlertPriority TEXT,
    AlertCode TEXT,
    UserId INTEGER,
    _CurrentUserId INTEGER,
    AlertStatus INTEGER,
    RsmId INTEGER,
    DcId INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER
);;

CREATE TABLE HvacSchedule (
    MiWiMacAddress TEXT,
    IsAdvanced INTEGER,
    DayOfTheWeek INTEGER,
    Period INTEGER,
    StartHour INTEGER,
    StartMinute INTEGER,
    HeatSetPoint INTEGER,
    CoolSetPoint INTEGER,
    OccupancyStatus INTEGER,
    IsSkipped INTEGER,
    TempScale INTEGER,
    Offset INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER,
    PRIMARY KEY (MiWiMacAddress, IsAdvanced, DayOfTheWeek, Period)
);;

CREATE TABLE AdvancedHvacSchedule (
    MiWiMacAddress TEXT,
    OccupiedCoolSet INTEGER,
    OccupiedHeatSet INTEGER,
    VacantCoolSet INTEGER,
    VacantHeatSet INTEGER,
    OpenOffsetDaily INTEGER,
    OpenOffset1 INTEGER,
    OpenOffset2 INTEGER,
    OpenOffset3 INTEGER,
    OpenOffset4 INTEGER,
    OpenOffset5 INTEGER,
    OpenOffset6 INTEGER,
    OpenOffset7 INTEGER,
    CloseOffsetDaily INTEGER,
    CloseOffset1 INTEGER,
    CloseOffset2 INTEGER,
    CloseOffset3 INTEGER,
    CloseOffset4 INTEGER,
    CloseOffset5 INTEGER,
    CloseOffset6 INTEGER,
    CloseOffset7 INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER,
    PRIMARY KEY (MiWiMacAddress)
);;

CREATE TABLE HvacEvent (
    _id INTEGER PRIMARY KEY ON CONFLICT REPLACE,
    HvacMode INTEGER,
    EventDuration INTEGER,
    Period INTEGER,
    MiWiMacAddress TEXT,
    HeatSetPoint INTEGER,
    CoolSetPoint INTEGER,
    IsOccupied INTEGER,
    StartDateTime INTEGER,
    EndDateTime INTEGER,
    TempScale INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER
);;

CREATE TABLE Weather (
    Country TEXT,
    City TEXT,
    Zipcode TEXT,
    Date INTEGER,
    CurrentTemp INTEGER,
    HighTemp INTEGER,
    LowTemp INTEGER,
    PrecipitationMm REAL,
    Humidity REAL,
    Description TEXT,
    WindDirection TEXT,
    IconUrl TEXT,
    _LastUpdated INTEGER,
    __UpdateState INTEGER,
    PRIMARY KEY (Country, City, Zipcode, Date)
);;

CREATE TABLE ZoneLog (
    MiWiMacAddress TEXT,
    TimeStamp INTEGER,
    statusFlag INTEGER,
    coolSetPoint INTEGER,
    heatSetPoint INTEGER,
    showCoolSet INTEGER,
    showHeatSet INTEGER,
    insideTemp INTEGER,
    outsideTemp INTEGER,
    insideHumidity INTEGER,
    outsideHumidity INTEGER,
    hvacStatus INTEGER,
    hvacStage INTEGER,
    overrideStatus INTEGER,
    sensor1Name TEXT,
    sensor1Value INTEGER,
    sensor1Enabled INTEGER,
    sensor2Name TEXT,
    sensor2Value INTEGER,
    sensor2Enabled INTEGER,
    HumidifySetPoint INTEGER,
    HumidifyStatus INTEGER,
    DehumidificationType INTEGER,
    PemStatus INTEGER,
    DrStatus INTEGER,
    DrEventActive INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER,
    PRIMARY KEY (MiWiMacAddress, TimeStamp)
);;

CREATE TABLE GmLog (
    facilityId INTEGER,
    DateTime INTEGER,
    zoneIdMain INTEGER,
    zoneId1 INTEGER,
    zoneId2 INTEGER,
    zoneId3 INTEGER,
    zoneId4 INTEGER,
    zoneId5 INTEGER,
    zoneId6 INTEGER,
    zoneId7 INTEGER,
    zoneId8 INTEGER,
    NameOfBranchMain TEXT,
    NameOfBranch1 TEXT,
    NameOfBranch2 TEXT,
    NameOfBranch3 TEXT,
    NameOfBranch4 TEXT,
    NameOfBranch5 TEXT,
    NameOfBranch6 TEXT,
    NameOfBranch7 TEXT,
    NameOfBranch8 TEXT,
    NormalizedPowerBranchMain REAL,
    NormalizedPowerBranch1 REAL,
    NormalizedPowerBranch2 REAL,
    NormalizedPowerBranch3 REAL,
    NormalizedPowerBranch4 REAL,
    NormalizedPowerBranch5 REAL,
    NormalizedPowerBranch6 REAL,
    NormalizedPowerBranch7 REAL,
    NormalizedPowerBranch8 REAL,
    _LastUpdated INTEGER,
    __UpdateState INTEGER,
    PRIMARY KEY (facilityId, DateTime)
);;

CREATE TABLE DailyEnergy (
    FacilityId INTEGER,
    Date INTEGER,
    EnergyCost REAL,
    Occupied_Rate REAL,
    Vacant_Rate REAL,
    Cat1_Rate REAL,
    Cat2_Rate REAL,
    Cat3_Rate REAL,
    Cat4_Rate REAL,
    Cat5_Rate REAL,
    Occupied_Usage REAL,
    Vacant_Usage REAL,
    Cat1_Usage REAL,
    Cat2_Usage REAL,
    Cat3_Usage REAL,
    Cat4_Usage REAL,
    Cat5_Usage REAL,
    _LastUpdated INTEGER,
    __UpdateState INTEGER,
    PRIMARY KEY (FacilityId, Date)
);;

CREATE TABLE DailyHvacMinutes (
    FacilityId INTEGER,
    ZoneName TEXT,
    ReportDate INTEGER,
    MiWiMacAddress TEXT,
    MinutesFanVacant INTEGER,
    MinutesHeatVacant INTEGER,
    MinutesCoolVacant INTEGER,
    MinutesFanOccupied INTEGER,
    MinutesHeatOccupied INTEGER,
    MinutesCoolOccupied INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER,
    PRIMARY KEY (MiWiMacAddress, ReportDate)
);;

CREATE TABLE LightLoad (
    _id INTEGER PRIMARY KEY,
    FacilityId INTEGER,
    Name TEXT,
    MacAddress TEXT,
    SerialNumber TEXT,
    RelaysInUse INTEGER,
    IsActive INTEGER,
    IsConnected INTEGER,
    IsDeleted INTEGER,
    AlertCount INTEGER,
    Relay1Name TEXT,
    Relay1ProfileId INTEGER,
    Relay1IsOn INTEGER,
    Relay1IsPendingPush INTEGER,
    Relay1ScheduleType INTEGER,
    Relay1ScheduleTypePending INTEGER,
    Relay2Name TEXT,
    Relay2ProfileId INTEGER,
    Relay2IsOn INTEGER,
    Relay2IsPendingPush INTEGER,
    Relay2ScheduleType INTEGER,
    Relay2ScheduleTypePending INTEGER,
    Relay3Name TEXT,
    Relay3ProfileId INTEGER,
    Relay3IsOn INTEGER,
    Relay3IsPendingPush INTEGER,
    Relay3ScheduleType INTEGER,
    Relay3ScheduleTypePending INTEGER,
    Relay4Name TEXT,
    Relay4ProfileId INTEGER,
    Relay4IsOn INTEGER,
    Relay4IsPendingPush INTEGER,
    Relay4ScheduleType INTEGER,
    Relay4ScheduleTypePending INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER
);;

CREATE TABLE RcLog (
    MacAddress TEXT,
    DateTime INTEGER,
    Relay1IsActive INTEGER,
    Relay2IsActive INTEGER,
    Relay3IsActive INTEGER,
    Relay4IsActive INTEGER,
    Relay1Name TEXT,
    Relay2Name TEXT,
    Relay3Name TEXT,
    Relay4Name TEXT,
    Relay1IsOnSchedule INTEGER,
    Relay2IsOnSchedule INTEGER,
    Relay3IsOnSchedule INTEGER,
    Relay4IsOnSchedule INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER,
    PRIMARY KEY (MacAddress, DateTime)
);;

CREATE TABLE Rsm (
    _id INTEGER PRIMARY KEY,
    FacilityId INTEGER,
    IsDeleted INTEGER,
    Name TEXT,
    IsConnected INTEGER,
    AlertCount INTEGER,
    DevicePlatform INTEGER,
    BatteryStatus INTEGER,
    Relay1CategoryId INTEGER,
    Relay1Name TEXT,
    Relay1Value INTEGER,
    Relay1IsDigitalInput INTEGER,
    Relay1ActiveLabel TEXT,
    Relay1InActiveLabel TEXT,
    Relay2CategoryId INTEGER,
    Relay2Name TEXT,
    Relay2Value INTEGER,
    Relay2IsDigitalInput INTEGER,
    Relay2ActiveLabel TEXT,
    Relay2InActiveLabel TEXT,
    Relay3CategoryId INTEGER,
    Relay3Name TEXT,
    Relay3Value INTEGER,
    Relay3IsDigitalInput INTEGER,
    Relay3ActiveLabel TEXT,
    Relay3InActiveLabel TEXT,
    Relay4CategoryId INTEGER,
    Relay4Name TEXT,
    Relay4Value INTEGER,
    Relay4IsDigitalInput INTEGER,
    Relay4ActiveLabel TEXT,
    Relay4InActiveLabel TEXT,
    _LastUpdated INTEGER,
    __UpdateState INTEGER
);;

CREATE TABLE SensorLog (
    FacilityId INTEGER,
    CategoryIndex INTEGER,
    CategoryName TEXT,
    SensorCategory INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER,
    PRIMARY KEY (FacilityId, CategoryIndex)
);;

CREATE TABLE SensorEntry (
    _id INTEGER PRIMARY KEY,
    fk_FacilityId INTEGER,
    fk_CategoryIndex INTEGER,
    SensorName TEXT,
    ActiveLabel TEXT,
    InActiveLabel TEXT,
    IsDigital INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER
);;

CREATE TABLE SensorLogEntry (
    fk_EntryId INTEGER,
    LogDate INTEGER,
    Value INTEGER,
    IsConnected INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER,
    PRIMARY KEY (fk_EntryId, LogDate)
);;

CREATE TABLE LightingSchedule (
    MiWiMacAddress TEXT,
    IsAdvanced INTEGER,
    RelayPosition INTEGER,
    DayOfWeek INTEGER,
    Period INTEGER,
    Hour INTEGER,
    Minutes INTEGER,
    IsOn INTEGER,
    Event INTEGER,
    Offset INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER,
    PRIMARY KEY (MiWiMacAddress, IsAdvanced, RelayPosition, DayOfWeek, Period)
);;

CREATE TABLE AdvancedLightingSchedule (
    MiWiMacAddress TEXT,
    RelayPosition INTEGER,
    Period INTEGER,
    IsRelayOn INTEGER,
    Event INTEGER,
    OffsetDaily INTEGER,
    Offset1 INTEGER,
    Offset2 INTEGER,
    Offset3 INTEGER,
    Offset4 INTEGER,
    Offset5 INTEGER,
    Offset6 INTEGER,
    Offset7 INTEGER,
    IgnoreWhenClosed INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER,
    PRIMARY KEY (MiWiMacAddress, RelayPosition, Period)
);;

CREATE TABLE Dc (
    _id INTEGER PRIMARY KEY,
    FacilityId INTEGER,
    Name TEXT,
    MacAddress TEXT,
    ZoneMacAddress TEXT,
    Brightness INTEGER,
    IsActive INTEGER,
    AlertCount INTEGER,
    IsDrEventActive INTEGER,
    DrLevel INTEGER,
    DrStatus INTEGER,
    IsConnected INTEGER,
    Sensor1RawData INTEGER,
    Sensor2RawData INTEGER,
    LcdDimBrightEnabled INTEGER,
    LcdDimBrightness INTEGER,
    LcdDimBrightnessTimeout INTEGER,
    LightLevel INTEGER,
    IsDeleted INTEGER,
    Password TEXT,
    SerialNumber TEXT,
    UnitMode INTEGER,
    OverrideDuration INTEGER,
    OverrideStatus INTEGER,
    ScheduleType INTEGER,
    SecurityMode INTEGER,
    ScheduleStatus INTEGER,
    IsOnline INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER
);;

CREATE TABLE DcEvent (
    _id INTEGER PRIMARY KEY ON CONFLICT REPLACE,
    StartDateTime INTEGER,
    EndDateTime INTEGER,
    ZoneMacAddress TEXT,
    LightLevel INTEGER,
    Period INTEGER,
    DeviceAddress TEXT,
    _LastUpdated INTEGER,
    __UpdateState INTEGER
);;

CREATE TABLE DcSchedule (
    MiWiMacAddress TEXT,
    DayOfWeek INTEGER,
    Period INTEGER,
    Hour INTEGER,
    Minutes INTEGER,
    IsSkipped INTEGER,
    LightLevel INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER,
    PRIMARY KEY (MiWiMacAddress, DayOfWeek, Period)
);;

CREATE TABLE DcLog (
    MiWiMacAddress TEXT,
    TimeStamp INTEGER,
    lightLevel INTEGER,
    overrideStatus INTEGER,
    isDrOptOutRemote INTEGER,
    isOverriden INTEGER,
    isDrRunning INTEGER,
    isOnline INTEGER,
    isDrOptOut INTEGER,
    DrEventActive INTEGER,
    DrStatus INTEGER,
    PemStatus INTEGER,
    _LastUpdated INTEGER,
    __UpdateState INTEGER,
    PRIMARY KEY (MiWiMacAddress, TimeStamp)
);;
