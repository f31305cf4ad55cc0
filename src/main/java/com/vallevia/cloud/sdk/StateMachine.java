package com.vallevia.cloud.sdk;

// state of the SDK: standby, preview or matching
class StateMachine
{
  public enum eState
    {
      STANDBY,
      PREVIEW,
      MATCHING
      };

      /**
       * Every SDK instance starts in STANDBY.
       */
      public eState currentState = eState.STANDBY;

      public StateMachine() {}
}
